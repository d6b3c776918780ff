/*
 * Abstract base for the screen-saver controllers: it holds the view a subclass draws into, an
 * integer application type and an optional event delegate, each set through plain setters. The
 * constructor ignores both of its arguments, so applicationType stays 0 until setApplicationType
 * is called.
 */
package it.velreria.vimar.screensaver.controllers;

import android.content.Context;
import android.view.View;

public abstract class BaseController {
	
    public interface BaseControllerEvents{

    }
    
    protected View screenView;
    protected int applicationType;
    private BaseControllerEvents delegate;
    
    protected BaseController(Context context, int applicationType){

    }

    public BaseControllerEvents getDelegate() {
        return delegate;
    }

    public View getScreenView() {
        return screenView;
    }
    
    public int getApplicationType() {
    	return this.applicationType; 
    }

    public void setDelegate(BaseControllerEvents delegate) {
        this.delegate = delegate;
    }

    public void setScreenView(View boardView) {
        this.screenView = boardView;
    }

    public void setApplicationType(int applicationType) {
    	this.applicationType = applicationType;
    }

    /**
     * Subclasses cast screenView to their own view type here, so setScreenView must be called with
     * a matching view first.
     */
    public abstract void updateView();
    

}
