package it.velreria.vimar.dmengine.main.sdk.libcore.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libcore.repository.ServiceRepositoryManager;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader.DownloadFifo;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.downloader.Downloader;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.AutoSendFeedbackDataThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.CheckRegistrationThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.CheckUpdateThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.DeregisterUsernameThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.GetMarketsThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.GetRenewalPackageThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.GetStatusThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.InstanceListThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.MydmRegistrationThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.ProcessPushMessageThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.PushAckThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.PushRegistrationThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.PushTailThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.RegisterUsernameThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.RequestServiceOnDemandThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.SendFeedbackDataThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.SendPurchaseNotifyThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.SessionEventThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.SessionStartThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.SessionStopThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.SessionUpdateThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.UpdateLocationThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.ZoneChangeThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.service.tasks.ZoneListThread;
import it.velreria.vimar.dmengine.main.sdk.libcore.utils.CoreUtils;
import it.velreria.vimar.dmengine.module.sdk.libcommons.utils.CommonUtils;
import it.velreria.vimar.dmengine.module.sdk.serviceinterface.IDmService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class Service is the main class of DMEngine: it extends Service to implement a background 
 * process and exposes its functions to bound clients through {@link IDmService}.
 * 
 */
public class DmService extends Service {

	private static final String TAG = DmService.class.getSimpleName();
	public static final long THREAD_TTL = 30000L;
	protected static Bitmap errorImage = null;
	public static Context context = null;
	public static String PUSH_ID;
	public static String URL_BASE;

	public static final String CLIENT_MESSAGE_NO_CONNECTION	= "noConnection";
	public static final String CLIENT_MESSAGE_UPDATE 		= "update";
	public static final String CLIENT_MESSAGE_OK		 	= "ok";
	public static final String CLIENT_MESSAGE_ERROR 		= "error";
	public static final String CLIENT_MESSAGE_NO_UPDATE 	= "noUpdate";
	public static final String CLIENT_MESSAGE_BADCODE 		= "badCode";


	public static final String CLIENT_RESULT_OK 			= "ok";
	public static final String CLIENT_RESULT_NO_CONNECTION 	= "noConnection";
	public static final String CLIENT_RESULT_UPDATE 		= "update";
	public static final String CLIENT_RESULT_ERROR 			= "error";
	public static final String CLIENT_RESULT_NO_UPDATE	 	= "noUpdate";
	public static final String CLIENT_NO_INSTANCE_CHOOSEN 	= "noInstance";
	public static final String CLIENT_RESULT_FORBIDDEN	 	= "forbidden";

	public static final String CLIENT_RESULT_KILL_APP		= "killApp";

    /**
     * ArrayList to put messengers
     */
	private ArrayList<Messenger> mClients = new ArrayList<Messenger>();

	/*
	 * (non-Javadoc)
	 * Initializes the service
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, "Creating DMService");
		DmServiceCommons.serviceRepositoryManager = new ServiceRepositoryManager(this);
		if(DmServiceCommons.downloadFifo == null){
			DmServiceCommons.downloadFifo = new DownloadFifo();
		}
		DmServiceCommons.downloader = new Downloader(this, errorImage);
		try {
			DmServiceCommons.downloader.start();
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
		}
		context = this;
	}

	/*
	 * (non-Javadoc)
	 * Destroys the service
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG,"Destroying DMService");
		if(DmServiceCommons.downloader != null){
			DmServiceCommons.downloader.stopMyThread();
		}
		if(DmServiceCommons.serviceRepositoryManager != null){
			DmServiceCommons.serviceRepositoryManager.close();
		}
		if( DmServiceCommons.updateThread != null)
			try {
				DmServiceCommons.updateThread.stopMyThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/*
	 * (non-Javadoc)
	 * Releases resources once unbound
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.w(TAG, "Unbinding from DMService");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "Binding to DMService");
		return iDmService;
	}

	/**
	 * This interface defines the public functions that DMService exposes
	 * This interface should be shared with a DMService client
	 */
	private final IDmService.Stub iDmService = new IDmService.Stub() {
        @Override
        public void initializeEngine(String clientId, String pushId, String url, String instance, String group, String technology, String stage) throws RemoteException {
            DmService.PUSH_ID = pushId;
            DmService.URL_BASE = url;

            DmData DMData_istance = DmData.getDmData();

            DMData_istance.setClientId(clientId);
            DMData_istance.setPushID(pushId);
            DMData_istance.setUrlBase(URL_BASE);
            DMData_istance.setInstance(instance);
            DMData_istance.setGroup(group);
            DMData_istance.setTechnology(technology);
            DMData_istance.setStage(stage);
            DMData_istance.setContext(getApplicationContext());
            DMData_istance.setSim();
            DMData_istance.setScreenResolution();
            DMData_istance.setScreenResolutionFlipped();
            DMData_istance.setOsVersion();
            DMData_istance.setDeviceModel();
            DMData_istance.setLanguage();
            DMData_istance.setRooted(CoreUtils.isRooted());
            DMData_istance.setDmVersion();
        };

		@Override
		public String getTheme(String codice, String screen_resolution) throws RemoteException {
			//
			//wait for a check update to end, if it is occurring
			//
			boolean isUpdating = true;
			while(isUpdating){
				// retrieves the number of active threads
				ThreadGroup tg1 = Thread.currentThread().getThreadGroup();
				tg1.list();
				int count = tg1.activeCount();
				// put the active threads in an array
				Thread[] tArray = new Thread[count];
				tg1.enumerate(tArray);
				// verify if CheckUpdateThread is running
				boolean trovato = false;
				for( int i = 0; i < tArray.length; i++)
					if(tArray[i] != null && tArray[i].getName().compareToIgnoreCase("CheckUpdateThread") == 0)
						trovato = true;
				// if CheckUpdateThread is running, wait 250 ms, else exit
				if(trovato){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage());
					}
				}else{
					isUpdating = false;
				}

			}
			String theme_xml =  DmServiceCommons.serviceRepositoryManager.getTheme(codice, screen_resolution);
			return theme_xml;

		}

		@Override
		public String getMenu() throws RemoteException {
			//
			//wait for a check update to end, if it is occurring
			//
			boolean isUpdating = true;
			while(isUpdating){
				// retrieves the number of active threads
				ThreadGroup tg1 = Thread.currentThread().getThreadGroup();
				tg1.list();
				int count = tg1.activeCount();
				// put the active threads in an array
				Thread[] tArray = new Thread[count];
				tg1.enumerate(tArray);
				// verify if CheckUpdateThread is running
				boolean trovato = false;
				for( int i = 0; i < tArray.length; i++)
					if(tArray[i] != null && tArray[i].getName().compareToIgnoreCase("CheckUpdateThread") == 0)
						trovato = true;
				// if CheckUpdateThread is running, wait 250 ms, else exit
				if(trovato){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage());
					}
				}else{
					isUpdating = false;
				}

			}
			String interfaceXml = DmServiceCommons.serviceRepositoryManager.getInterface();
			return interfaceXml;

		}

		@Override
		public String getMarkets() throws RemoteException {
			//
			//wait for a markets download to end, if it is occurring
			//
			boolean isUpdating = true;
			while(isUpdating){
				// retrieves the number of active threads
				ThreadGroup tg1 = Thread.currentThread().getThreadGroup();
				tg1.list();
				int count = tg1.activeCount();
				// put the active threads in an array
				Thread[] tArray = new Thread[count];
				tg1.enumerate(tArray);
				// verify if GetMarketsThread is running
				boolean trovato = false;
				for( int i = 0; i < tArray.length; i++)
					if(tArray[i] != null && tArray[i].getName().compareToIgnoreCase("GetMarketsThread") == 0)
						trovato = true;
				// if GetMarketsThread is running, wait 250 ms, else exit
				if(trovato){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage());
					}
				}else{
					isUpdating = false;
				}

			}
			String xml = DmServiceCommons.serviceRepositoryManager.getMarketsXML();
			return xml;

		}

		@Override
		public byte[] getImageData(String url) throws RemoteException {
			//
			//wait for a check update to end, if it is occurring
			//
			boolean isUpdating = true;
			while(isUpdating){
				// retrieves the number of active threads
				ThreadGroup tg1 = Thread.currentThread().getThreadGroup();
				int count = tg1.activeCount();
				// put the active threads in an array
				Thread[] tArray = new Thread[count];
				tg1.enumerate(tArray);
				// verify if CheckUpdateThread is running
				boolean trovato = false;
				for( int i = 0; i < tArray.length; i++)
					if(tArray[i] != null && tArray[i].getName().compareToIgnoreCase("CheckUpdateThread") == 0)
						trovato = true;
				// if CheckUpdateThread is running, wait 250 ms, else exit
				if(trovato){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						Log.e(TAG, ""+e.getMessage());
					}
				}else{
					isUpdating = false;
				}

			}
			byte[] image_data = DmServiceCommons.serviceRepositoryManager.getImageBytes(url);
			return image_data;
		}

		@Override
		public Map<String, byte[]> getImages(List<String> urls) throws RemoteException {
			//
			//wait for a check update to end, if it is occurring
			//
			boolean isUpdating = true;
			while(isUpdating){
				// retrieves the number of active threads
				ThreadGroup tg1 = Thread.currentThread().getThreadGroup();
				tg1.list();
				int count = tg1.activeCount();
				// put the active threads in an array
				Thread[] tArray = new Thread[count];
				tg1.enumerate(tArray);
				// verify if CheckUpdateThread is running
				boolean trovato = false;
				for( int i = 0; i < tArray.length; i++)
					if(tArray[i] != null && tArray[i].getName().compareToIgnoreCase("CheckUpdateThread") == 0)
						trovato = true;
				// if CheckUpdateThread is running, wait 250 ms, else exit
				if(trovato){
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						Log.e(TAG, ""+e.getMessage());
					}
				}else{
					isUpdating = false;
				}

			}

			HashMap<String, byte[]> images = null;

			for (String url : urls) {
				if (images == null) {
					images = new HashMap<String, byte[]>();
				}

				Bitmap bitmap = DmServiceCommons.serviceRepositoryManager.getImage(url);
				byte[] compressedImage = CommonUtils.getBitmapAsByteArray(bitmap);

				images.put(url, compressedImage);
			}


			return images;
		}

		@Override
		public void checkUpdate(Bundle data, String theme_resolution, boolean forcedUpdate) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// Stop the current Check Update Thread, if any, and run a new one
			//
			synchronized (DmService.class) {
			if(DmServiceCommons.updateThread != null)
				try {
					DmServiceCommons.updateThread.stopMyThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			DmServiceCommons.updateThread = new CheckUpdateThread(DmService.this, data, theme_resolution, forcedUpdate);
			DmServiceCommons.updateThread.start();
			}
			AutoSendFeedbackDataThread firstFeedbackSender = new AutoSendFeedbackDataThread ();
			firstFeedbackSender.start();
		}

		@Override
		public void checkRegistration(Bundle data, boolean registrationMode, String externalCode) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			data.putBoolean("doRegistrationMode", false);
			//
			// Launch Check Registration Thread
			//
			CheckRegistrationThread thread = new CheckRegistrationThread(DmService.this, data, registrationMode, externalCode);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void getStatus(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// Launch Get Status Thread
			//
			GetStatusThread thread = new GetStatusThread(DmService.this, data);
			thread.start();
		}
		
		@Override
		public void statusUpdate(Bundle data, String service_id, String service_credit_used, String service_credit) throws RemoteException {
			Log.e(TAG, "STATUS UPDATE: serviceCredits = " + service_credit +" used = " + service_credit_used);
			int serviceCreditsUsed = Integer.parseInt(service_credit_used);
			int serviceCredits = Integer.parseInt(service_credit);
			
			int result = DmServiceCommons.serviceRepositoryManager.updateCredits(service_id, serviceCreditsUsed, serviceCredits);
			Log.e(TAG, "UPDATED CREDITS ? " + result);
			
		}

		@Override
		public void getRenewalPackages(Bundle data, String serviceId)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// Launch Get Renewal Package Thread
			//
			GetRenewalPackageThread thread = new GetRenewalPackageThread(DmService.this, data, serviceId);
			thread.start();
		}

		@Override
		public void sendFeedbackData(String xmlFeedbackData) throws RemoteException {
			SendFeedbackDataThread thread = new SendFeedbackDataThread(xmlFeedbackData);
			thread.start();
		}

		@Override
		public void getZoneList(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// Launch Zone List Thread
			//
			ZoneListThread thread = new ZoneListThread(DmService.this, data);
			thread.start();
		}

		@Override
		public void zoneChange(Bundle data, String zoneCode) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// Launch Zone Change Thread
			//
			ZoneChangeThread thread = new ZoneChangeThread(DmService.this, data, zoneCode);
			thread.start();
		}

		@Override
		public int registerClient(Bundle data) throws RemoteException {
			// Retrieve the UUID sent by the client
			String uuid = data.getString("uuid");
			// Retrieve the client messenger
			Messenger clientMessenger = (Messenger) data.get("messenger");
			int registrationId;
			synchronized (mClients) {
			// Verify if there is a free space
			int indexToRegister = mClients.indexOf(null);

			if(indexToRegister != -1)
				mClients.set(indexToRegister, clientMessenger);
			else
				mClients.add(clientMessenger);
			// Get registration index
			registrationId = mClients.indexOf(clientMessenger);
			}

			Log.i(TAG, "Registration id is: " + registrationId);
			Log.i(TAG, "Total connected clients are: " + mClients.size());
			// Create registration reply
			Message registrationReply = Message.obtain(null, 1001);
			// Prepare bundle
			Bundle registration_data = new Bundle();
			// Attach the UUID and the assigned registrationId
			registration_data.putSerializable("msg_uuid", uuid);
			registration_data.putInt("msg_registration_id", registrationId);
			// Attach datas to registration reply
			registrationReply.setData(registration_data);
			// Send registration reply to the client
			try {
				clientMessenger.send(registrationReply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return registrationId;
		}

		@Override
		public void unregisterClient(Bundle data) throws RemoteException {
			// Retrieve the UUID sent by the client
			String uuid = data.getString("uuid");
			// Retrieve the client messenger's index
			int clientId = data.getInt("clientId");
			// Create unregistration reply
			Message unRegistrationReply = Message.obtain(null, 1002);
			// Prepare bundle
			Bundle unRegistration_data = new Bundle();
			// Attach the UUID
			unRegistration_data.putSerializable("msg_uuid", uuid);
			// Attach datas to unregistration reply
			unRegistrationReply.setData(unRegistration_data);
			// Send unregistration reply to the client
			try {
				mClients.get(clientId).send(unRegistrationReply);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Set messenger to null (it will be free for another registration)
			synchronized (mClients) {
				mClients.set(clientId, null);
			}
		}

		@Override
		public void getInstanceList(Bundle data) throws RemoteException {
			//
			//wait for URL_BASE to be set
			//
			boolean isUpdatingURLBASE = true;
			while(isUpdatingURLBASE)
			{
				if(DmService.URL_BASE == null || DmService.URL_BASE .equals(""))
				{
					Log.e("getInstanceList", "Waiting URL_BASE...");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				else
				{
					isUpdatingURLBASE = false;
				}
			}
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// Launch Instance List Thread
			//
			InstanceListThread thread = new InstanceListThread(DmService.this, data);
			thread.start();
		}

		@Override
		public void sendPurchaseNotify(Bundle data, String serviceId, String zoneCode, String paymode,
				String price, String currency, String transactionId, String timestamp, String purchaseInfo) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// create and launch thread
			//
			SendPurchaseNotifyThread thread = new SendPurchaseNotifyThread(
					DmService.this, data, serviceId, zoneCode,
					paymode, price, currency, transactionId, timestamp, purchaseInfo);
			thread.start();
		}

		@Override
		public void pushRegistration(Bundle data, String pushAction, String pushToken)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			PushRegistrationThread thread = new PushRegistrationThread(DmService.this, data, pushAction, pushToken);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void pushTail(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			PushTailThread thread = new PushTailThread(DmService.this, data);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void pushAck(Bundle data, String push_id) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			PushAckThread thread = new PushAckThread(DmService.this, data, push_id);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void processPushMessage(Bundle data, String pushAction, String value)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			ProcessPushMessageThread thread = new ProcessPushMessageThread(DmService.this, data, pushAction, value);
			thread.start();
		}

		@Override
		public void mydmRegistration(Bundle data, String username, String password)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			MydmRegistrationThread thread = new MydmRegistrationThread(DmService.this, data, username, password);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void registerUsername(Bundle data, String username,
				String service_id, String marketUrl) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			RegisterUsernameThread thread = new RegisterUsernameThread(DmService.this, data, username, service_id, marketUrl);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void deregisterUsername(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			DeregisterUsernameThread thread = new DeregisterUsernameThread(DmService.this, data);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void sessionStart(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionStartThread thread = new SessionStartThread(DmService.this, data);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		@Override
		public void sessionStartTimeoutParameter(Bundle data, int timeout) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionStartThread thread = new SessionStartThread(DmService.this, data, timeout);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		@Override
		public void sessionStartAllParameter(Bundle data, int timeout, int age, String gender) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionStartThread thread = new SessionStartThread(DmService.this, data, timeout, age, gender);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void sessionStop(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionStopThread thread = new SessionStopThread(DmService.this, data);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void sessionUpdate(Bundle data, int age,
				String gender) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionUpdateThread thread = new SessionUpdateThread(DmService.this, data, age, gender);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void logEvent(Bundle data, String encodedString)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionEventThread thread = new SessionEventThread(DmService.this, data, "EVENT", encodedString);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void logEventCustom(Bundle data, String event_code, String attributes)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionEventThread thread = new SessionEventThread(DmService.this, data, "CUSTM", event_code, attributes);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void logDebug(Bundle data, String debugCode, String value)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionEventThread thread = new SessionEventThread(DmService.this, data, "DEBUG", debugCode, value);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void logError(Bundle data, String errorCode, String errorValue)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// create and launch thread
			SessionEventThread thread = new SessionEventThread(DmService.this, data, "ERROR", errorCode, errorValue);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void updateLocation(Bundle data, float latitude, float longitude,
				float horizontalAccuracy, float altitude, float altitudeAccuracy)
				throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// Create and launch thread
			UpdateLocationThread thread = new UpdateLocationThread(DmService.this, data, latitude, longitude, horizontalAccuracy, altitude, altitudeAccuracy);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}

		@Override
		public void resetLocation(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// Create and launch thread
			UpdateLocationThread thread = new UpdateLocationThread(DmService.this, data);
			try{
				thread.start();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public String getDmDataElement(String field) throws RemoteException {
			return DmData.getDmData().getField(field);
		}

		@Override
		public void setDmDataElement(String key, String value)
				throws RemoteException {
			DmData.getDmData().setField(key, value);
		}

		@Override
		public void downloadMarkets(Bundle data) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			//
			// Launch Get Markets Thread
			//
			GetMarketsThread thread = new GetMarketsThread(DmService.this, data);
			thread.start();
			
		}

		@Override
		public void requestServiceOnDemand(Bundle data, String servicecode, String languageCode, int dwnType) throws RemoteException {
			// Attach the client messenger to the bundle
			data.putParcelable("messenger", mClients.get(data.getInt("clientId")));
			// Attach additional data to the bundle
			data.putString("SERVICE_ID", servicecode);
			data.putString("CATEGORY_ID", languageCode);
			data.putInt("SERVICE_STATUS", dwnType);
			//
			// Launch Request Service on Demand Thread
			//
			RequestServiceOnDemandThread thread = new RequestServiceOnDemandThread(DmService.this, data);
			thread.start();
		}
	};
}
