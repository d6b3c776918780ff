/*
 * Hands one feedback XML string to the shared service repository manager, so the insert runs on
 * this thread instead of the caller's.
 */
package it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks;

import it.velreria.vimar.dmengine.main.sdk.libcore.service.DmServiceCommons;

public class SendFeedbackDataThread extends Thread{

	private String xmlFeedback;
	
	
	public SendFeedbackDataThread(String xmlFeedback){
		this.xmlFeedback=xmlFeedback;
	}
	

	
	@Override
	public void run() {
		DmServiceCommons.serviceRepositoryManager.insertFeedbackData(xmlFeedback);
	}
}
