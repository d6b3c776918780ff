/*
 * Hooks a settings layout supplies for saving and releasing resources.
 */
package it.velreria.vimar.settings.layouts;

public interface SwitchableInterface 
{	
	void saveChanges();
	void destroy();
}
