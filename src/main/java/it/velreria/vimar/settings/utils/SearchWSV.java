/*
 * Finds a device on the local Wi-Fi network by multicast, then attaches to it or detaches from it
 * over TCP. The thread's run sends a ten-byte search datagram that ends in a CRC16, then waits up
 * to 30 seconds for one reply. calculateResonse stores the reply's IP and port as settings, sets
 * the WSV status flag to 1 and updates the view on the UI thread. doAttach and doDeatch later read
 * those stored settings in AsyncTasks, send a line-based request and treat a "Response Status"
 * value of 0 as success. Context, view, wrapper and dataReceived are static, so the most recently
 * constructed instance sets them for every instance.
 */
package it.velreria.vimar.settings.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.doorentry.natives.VimarApiDoorEntry;
import it.velreria.vimar.lib.beans.SettingItemDTO;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.DBConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.CurrentState;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;
import it.velreria.vimar.settings.layouts.ConfigWSVLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class SearchWSV extends Thread {

	private static String TAG = "TestMulticast";
	/**
	 * Set true when run starts and set false at the end of both its normal and its failure path.
	 */
	public boolean running;

	private MulticastSocket socket;
	private DatagramPacket pack;
	/**
	 * Static: each constructor call replaces this view, the context and the wrapper for all
	 * instances, and the static calculateResonse uses them.
	 */
	private static TextView calbbackView = null;
	private static Context context = null;
	private static ContentDataWrapper wrapper = null;
	/**
	 * Set true only when receive returns a packet; run reads it to decide whether to parse the
	 * reply.
	 */
	private static boolean dataReceived = false;
	/**
	 * Joined before the search is sent and left after the receive attempt.
	 */
	private static String MULTICAST_IP_ADDRESS = "239.192.39.238";

	/**
	 * Held across send and receive because Android Wi-Fi drops incoming multicast packets unless
	 * an app holds a multicast lock.
	 */
	private WifiManager.MulticastLock _wifiMulticastLock = null;

	/**
	 * Constructor of the class.
	 */
	public SearchWSV(Context  context, TextView view) {
		calbbackView = view;
		SearchWSV.context = context;
		// A fresh wrapper on the given context, used by the search result handling, doAttach and
		// doDeatch's post-execute step.
		wrapper = new ContentDataWrapper(SearchWSV.context);
	}

	/**
	 * Any send failure is swallowed, so run goes straight on to wait for a reply.
	 */
	public void sendData(MulticastSocket s, DatagramPacket pack) {
		try {
			s.send(pack);
		} catch(Exception e) {
		}
	}
	
	/**
	 * Table-driven 16-bit CRC that processes one input byte per table lookup.
	 */
	public class CRC16 {

	    public int generate(byte[] bytes) {
	        int crc;
	        int[] table = {

	            0x0000, 0xC0C1, 0xC181, 0x0140, 0xC301, 0x03C0, 0x0280,
	            0xC241, 0xC601, 0x06C0, 0x0780, 0xC741, 0x0500, 0xC5C1,
	            0xC481, 0x0440, 0xCC01, 0x0CC0, 0x0D80, 0xCD41, 0x0F00,
	            0xCFC1, 0xCE81, 0x0E40, 0x0A00, 0xCAC1, 0xCB81, 0x0B40,
	            0xC901, 0x09C0, 0x0880, 0xC841, 0xD801, 0x18C0, 0x1980,
	            0xD941, 0x1B00, 0xDBC1, 0xDA81, 0x1A40, 0x1E00, 0xDEC1,
	            0xDF81, 0x1F40, 0xDD01, 0x1DC0, 0x1C80, 0xDC41, 0x1400,
	            0xD4C1, 0xD581, 0x1540, 0xD701, 0x17C0, 0x1680, 0xD641,
	            0xD201, 0x12C0, 0x1380, 0xD341, 0x1100, 0xD1C1, 0xD081,
	            0x1040, 0xF001, 0x30C0, 0x3180, 0xF141, 0x3300, 0xF3C1,
	            0xF281, 0x3240, 0x3600, 0xF6C1, 0xF781, 0x3740, 0xF501,
	            0x35C0, 0x3480, 0xF441, 0x3C00, 0xFCC1, 0xFD81, 0x3D40,
	            0xFF01, 0x3FC0, 0x3E80, 0xFE41, 0xFA01, 0x3AC0, 0x3B80,
	            0xFB41, 0x3900, 0xF9C1, 0xF881, 0x3840, 0x2800, 0xE8C1,
	            0xE981, 0x2940, 0xEB01, 0x2BC0, 0x2A80, 0xEA41, 0xEE01,
	            0x2EC0, 0x2F80, 0xEF41, 0x2D00, 0xEDC1, 0xEC81, 0x2C40,
	            0xE401, 0x24C0, 0x2580, 0xE541, 0x2700, 0xE7C1, 0xE681,
	            0x2640, 0x2200, 0xE2C1, 0xE381, 0x2340, 0xE101, 0x21C0,
	            0x2080, 0xE041, 0xA001, 0x60C0, 0x6180, 0xA141, 0x6300,
	            0xA3C1, 0xA281, 0x6240, 0x6600, 0xA6C1, 0xA781, 0x6740,
	            0xA501, 0x65C0, 0x6480, 0xA441, 0x6C00, 0xACC1, 0xAD81,
	            0x6D40, 0xAF01, 0x6FC0, 0x6E80, 0xAE41, 0xAA01, 0x6AC0,
	            0x6B80, 0xAB41, 0x6900, 0xA9C1, 0xA881, 0x6840, 0x7800,
	            0xB8C1, 0xB981, 0x7940, 0xBB01, 0x7BC0, 0x7A80, 0xBA41,
	            0xBE01, 0x7EC0, 0x7F80, 0xBF41, 0x7D00, 0xBDC1, 0xBC81,
	            0x7C40, 0xB401, 0x74C0, 0x7580, 0xB541, 0x7700, 0xB7C1,
	            0xB681, 0x7640, 0x7200, 0xB2C1, 0xB381, 0x7340, 0xB101,
	            0x71C0, 0x7080, 0xB041, 0x5000, 0x90C1, 0x9181, 0x5140,
	            0x9301, 0x53C0, 0x5280, 0x9241, 0x9601, 0x56C0, 0x5780,
	            0x9741, 0x5500, 0x95C1, 0x9481, 0x5440, 0x9C01, 0x5CC0,
	            0x5D80, 0x9D41, 0x5F00, 0x9FC1, 0x9E81, 0x5E40, 0x5A00,
	            0x9AC1, 0x9B81, 0x5B40, 0x9901, 0x59C0, 0x5880, 0x9841,
	            0x8801, 0x48C0, 0x4980, 0x8941, 0x4B00, 0x8BC1, 0x8A81,
	            0x4A40, 0x4E00, 0x8EC1, 0x8F81, 0x4F40, 0x8D01, 0x4DC0,
	            0x4C80, 0x8C41, 0x4400, 0x84C1, 0x8581, 0x4540, 0x8701,
	            0x47C0, 0x4680, 0x8641, 0x8201, 0x42C0, 0x4380, 0x8341,
	            0x4100, 0x81C1, 0x8081, 0x4040
	        };

	        // Each step shifts the CRC right by eight and XORs in the entry picked by the low byte
	        // of crc XOR b. The & 0xff drops the sign extension of negative bytes such as (byte)
	        // 0x99. The result stays within 16 bits because crc >>> 8 is at most 0xFF and every
	        // table entry fits in 16 bits.
	        crc = 0xFFFF;

	        for (byte b : bytes) {
	            crc = (crc >>> 8) ^ table[(crc ^ b) & 0xff];
	        }

	        Log.d(TAG, "CRC16 = " + Integer.toHexString(crc));
	        return crc;
	    }


	}

	@Override
	public void run() {
		running = true;
		try
		{
			// Eight-byte header that the CRC covers; bytes 2, 5, 6 and 7 stay zero.
			byte[] bytes = new byte[8];
			bytes[0] = (byte) 0x99;
			bytes[1] = (byte) 0x55;
			bytes[3] = (byte) 0x08;
			bytes[4] = (byte) 0x10;
			
			int crc = new CRC16().generate(bytes);
			
			// putInt writes big-endian, so for crc 0xA1B2 the array is [00, 00, A1, B2], and
			// indexes 2 and 3 hold the high and low CRC bytes.
			byte[] crcSplit = ByteBuffer.allocate(4).putInt(crc).array();
			
			// Search message: header bytes followed by the low 16 bits of the CRC
			byte[] result = new byte[10];
			
			// Bytes 0 to 7 must match the header the CRC was computed over; bytes 8 and 9 carry
			// the CRC high byte, then the low byte.
			result[0] = (byte) 0x99;
			result[1] = (byte) 0x55;
			result[3] = (byte) 0x08;
			result[4] = (byte) 0x10;
			result[8] = crcSplit[2];
			result[9] = crcSplit[3];
			
			try {
				// If the lock cannot be created or acquired, the error is ignored and the search
				// goes on without it.
				_wifiMulticastLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createMulticastLock("_wifiMulticastLock");
				// With reference counting, each acquire must be balanced by one release, done
				// after the receive or in the outer catch.
				_wifiMulticastLock.setReferenceCounted(true);
				_wifiMulticastLock.acquire();
			} catch(Exception e) {
			}	

			InetAddress group = InetAddress.getByAddress(new byte[]{(byte) 0xef, (byte) 0xc0, (byte) 0x27, (byte) 0xee});
			int port = 45170;

			// Bound to the same port the search is sent to, so a reply addressed to that port
			// arrives on this socket.
			socket = new MulticastSocket(port);
			// A TTL of 1 keeps the datagram on the local subnet.
			socket.setTimeToLive(1);
			// In java.net, passing true asks to disable loopback, so the device's own search
			// message is not read back as the reply.
			socket.setLoopbackMode(true);
			socket.joinGroup(InetAddress.getByName(MULTICAST_IP_ADDRESS));
			pack = new DatagramPacket(result, result.length, group, port);
			
			sendData(socket, pack);

			// calculateResonse reads indexes 8 to 13, so this 16-byte buffer is enough; receive
			// truncates any longer reply to 16 bytes.
			byte[] responseBuffer = new byte[16];
			DatagramPacket p = null;
			try {
				p = new DatagramPacket(responseBuffer, responseBuffer.length);
				// receive blocks for at most 30000 ms; on timeout the exception is caught here and
				// dataReceived is not set.
				socket.setSoTimeout(30000);
				socket.receive(p);				
				dataReceived = true;
			} catch (Exception e1) {
			}

			// Cleanup errors are ignored so that the lock release below still runs.
			try{
				socket.leaveGroup(InetAddress.getByName(MULTICAST_IP_ADDRESS));
				socket.disconnect();
				socket.close();
			} catch(Exception s) {
			}

			try {
				_wifiMulticastLock.release();
			} catch(Exception e) {
			}	
			
			// Parsing runs after the socket is closed and the lock released. getData returns the
			// whole 16-byte buffer, not just the received length.
			if (dataReceived)
				calculateResonse(p.getData());
			
			running = false;
		} catch(Exception e) {
			// Reached when the group address, socket creation or join fails. The socket is closed
			// if it was opened, and the lock is released only if it is still held.
			Log.e(TAG, "Search failed", e);
			if (socket != null)
				socket.close();
			try {
				if (_wifiMulticastLock != null && _wifiMulticastLock.isHeld())
					_wifiMulticastLock.release();
			} catch(Exception e2) {
			}
			running = false;
		}	
	}

	private static void calculateResonse(byte[] data) {
		if (data!= null) {
			String port = "" + getSixteenBitSample(data[12], data[13]);
			// & 0xFF makes bytes from 128 to 255 print as unsigned values rather than negatives.
			final String ip = (data[11] & 0xFF) + "." + (data[10] & 0xFF) + "." +  (data[9] & 0xFF) +  "." + (data[8] & 0xFF);

			// Add when absent, update otherwise; the port is stored as a decimal string, which
			// doAttach and doDeatch parse back with Integer.parseInt.
			SettingItemDTO wsvPORTSetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_PORT);
			if (wsvPORTSetting == null) {
				wsvPORTSetting = new SettingItemDTO("SETIING_NET");
				wsvPORTSetting.setName(DBConstants.NET_SETTINGS_WSV_PORT);
				wsvPORTSetting.setValue(port);
				wrapper.addSettings(wsvPORTSetting);
			} else {
				wsvPORTSetting.setValue(port);
				wrapper.updateSettings(wsvPORTSetting);
			}
		
			SettingItemDTO wsvIPSetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP);
			if (wsvIPSetting == null) {
				wsvIPSetting = new SettingItemDTO("SETIING_NET");
				wsvIPSetting.setName(DBConstants.NET_SETTINGS_WSV_IP);
				wsvIPSetting.setValue(ip);
				wrapper.addSettings(wsvIPSetting);
				
			} else {
				wsvIPSetting.setValue(ip);
				wrapper.updateSettings(wsvIPSetting);
			}
			
			// A value of 1 marks a found device; doDeatch resets it to 0 after a successful
			// detach.
			StatusFlagDTO wsvFlag = wrapper.getStatusFlag("WSV");
			wsvFlag.setValue(1);
			wrapper.setStatusFlag(wsvFlag);
				
			// The view and the dialog must be touched on the main thread, which is reached through
			// the settings activity's static instance.
			VimarSettingsActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					calbbackView.setText(context.getResources().getString(R.string.lbl_current_configured_wsv_ip) + " " + ip+ ":"+port);
					SettingsDialogs.showDialog(context,1011);
				}
			});
		}
	}
	
	/**
	 * b supplies the high byte and a the low byte, each masked to stop sign extension, so the
	 * result lies in 0 to 65535. Example: b 0x1F, a (byte) 0x90 = -112, masked to 144, gives 31 *
	 * 256 + 144 = 8080.
	 */
	public static int getSixteenBitSample (byte b, byte a){
		int intSample = 0;
		int mask = 0x000000FF;
		
		int low = a & mask;
		int high = b & mask;
		intSample = (high << 8) + (low & mask);
		
		return intSample;
	}
	
	/**
	 * Sends a DETACH2NEIGHBOUR request carrying the MAC address to the stored IP and port on a
	 * worker thread. On success it clears the stored device, resets the flag and stops the
	 * service; otherwise it shows the failure dialog.
	 */
	public  void doDeatch () {
		new AsyncTask<Void, Void, Boolean>() {

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				// context is cast to Activity, so this instance must be built with an Activity;
				// the progress dialog is skipped while it is finishing.
				if (!((Activity)context).isFinishing()
						&& (progressDialog == null || !progressDialog.isShowing())) {
					progressDialog = ProgressDialog.show(context, "", context.getString(R.string.Loading));
				}
				super.onPreExecute();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				Socket socket = null;
				boolean detachResult = false;

				try {
					String wsvIP = null;
					String wsvPort = null;
					// A separate wrapper for the worker thread; if the lookup fails or either
					// setting is missing, the result stays false.
					ContentDataWrapper c = new ContentDataWrapper(context);
					SettingItemDTO wsvIPSetting = null,
								   wsvPORTSetting = null;

					try{
						wsvIPSetting = c.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP);
						wsvPORTSetting = c.getSettingByName(DBConstants.NET_SETTINGS_WSV_PORT);
					}catch (Exception e) {}

					if (wsvIPSetting != null && wsvPORTSetting != null) {
						wsvIP = wsvIPSetting.getValue();
						wsvPort = wsvPORTSetting.getValue();

						int port = Integer.parseInt(wsvPort);
						socket = new Socket(wsvIP, port);		
						VimarApiDoorEntry nativeInterface = new VimarApiDoorEntry();

						String macAddress = nativeInterface.getMacAddress();

						//Create the message (DETACH2NEIGHBOUR) to send								
						StringBuffer message = new StringBuffer();
						// Request format: a request line, a parameter count, then for each
						// parameter a length line, a name line and a value line, ended by an empty
						// line. println adds one more line break, and auto-flush sends it at once.
						message.append("Request: DETACH2NEIGHBOUR\n");			
						//Parameter count
						message.append("Parameter Count: 1\n");
						//Parameter MAC address
						message.append("Param001 Length: "+macAddress.length()+"\n");
						message.append("Param001:\n");
						message.append(macAddress+"\n");		
						message.append("\n");			

						// Create a new output stream writer
						PrintWriter out = new PrintWriter(socket.getOutputStream(), true);								
						// Send the message to the server
						out.println(message.toString());				
						// Create a new input stream reader
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));								
						// Read the reply from the server
						String line = "";					
						// Reads until the first line containing "Response Status" or until the
						// server closes. For example, "Response Status-0" splits into ["Response
						// Status", "0"], which means success. A nonzero value means failure, and
						// an unparsable value is logged and leaves the result unchanged.
						while ((line = in.readLine()) != null) {						
							if(line.contains("Response Status")){
								String[] splittedString = line.split("-");
								try {
									int operationResponse = Integer.parseInt(splittedString[splittedString.length-1]);
									if (operationResponse==0) {
										detachResult = true;
									} else {
										detachResult = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}						
						}

					} else {
						detachResult = false;
					}
				} catch (UnknownHostException e) {
					detachResult = false;
				} catch (IOException e) {
					detachResult = false;
				} finally {
					// The socket is closed on every path, including after an exception.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}

				return detachResult;
			}           

			@Override
			protected void onCancelled() {
				// 	remove dialog
				if (!((Activity)context).isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				//	remove dialog
				if (!((Activity)context).isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// On success both stored settings are removed and the flag is set to 0. It then
				// broadcasts the stop intent, shows dialog 1010 and blanks the result text if the
				// WSV config layout is current. On failure it shows dialog 1013.
				if (result) {
					SettingItemDTO wsvIPSetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP);
					if (wsvIPSetting != null)
						wrapper.removeSettings(wsvIPSetting);

					SettingItemDTO wsvPORTetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_PORT);
					if (wsvPORTetting != null)
						wrapper.removeSettings(wsvPORTetting);

					StatusFlagDTO wsvFlag = wrapper.getStatusFlag("WSV");
					wsvFlag.setValue(0);
					wrapper.setStatusFlag(wsvFlag);
									
					VimarSettingsActivity.getInstance().sendBroadcast(new Intent("vimar.intent.action.STOP_DOMOTICS_SERVICE"));
					SettingsDialogs.showDialog(context,1010);
					try {
						if (CurrentState.currentLayout instanceof ConfigWSVLayout) {						
							ConfigWSVLayout layout = (ConfigWSVLayout) CurrentState.currentLayout;
							layout.result.setText("");
						}
					} catch(Exception e){}
				} else
					SettingsDialogs.showDialog(context,1013);				
			}
		}.execute();
	}
	
	/**
	 * Sends an ATTACH2NEIGHBOUR request with seven parameters to the stored device on a worker
	 * thread. If the port, IP, name or master/secondary setting is absent, the resulting exception
	 * is caught by the generic catch and the result stays false.
	 */
	public  void doAttach () {
		new AsyncTask<Void, Void, Boolean>() {
			
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				if (!((Activity)context).isFinishing()) {
					if ((progressDialog == null || !progressDialog.isShowing()))
						progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.Loading));
				}
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				Socket socket = null;
				boolean attachResult = false;

				try {
					SettingItemDTO wsvPORTSetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_PORT);
					String wsvP = wsvPORTSetting.getValue();
					SettingItemDTO wsvIPSetting = wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_IP);
					String wsvI = wsvIPSetting.getValue();

					int port = Integer.parseInt(wsvP);

					socket = new Socket();
					SocketAddress sockaddr = new InetSocketAddress(wsvI, port);
					// Connects with a 30-second timeout, so an unreachable device fails instead of
					// blocking for a long time.
					socket.connect(sockaddr, 30000);

					VimarApiDoorEntry nativeInterface = new VimarApiDoorEntry();
					
					String functionId = "8"; //constant value
					String devVersion = "";
					try {
						// If the package lookup fails, devVersion stays empty and Param002 is sent
						// with length 0.
						PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);	
						devVersion = "" + pInfo.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					
					String ipAddr = Utils.getDeviceIpAddress();
					// Param004 carries the stored device port, the same value used to connect.
					String ipPort = wsvP;
					// String concatenation turns a null MAC into the text "null" rather than
					// throwing.
					String macAddress = ""+nativeInterface.getMacAddress();

					SettingItemDTO newNameSetting = 
							wrapper.getSettingByName(DBConstants.NET_SETTINGS_VTS10_NAME);
					String name = ""+newNameSetting.getValue();
					SettingItemDTO masterSecondarySetting =
							wrapper.getSettingByName(DBConstants.NET_SETTINGS_WSV_MS);
					String masterSecondary = ""+masterSecondarySetting.getValue();


					//Create the message (ATTACH2NEIGHBOUR) to send
					StringBuffer message = new StringBuffer();
					// The seven parameters are written in a fixed order; each length is the
					// value's String.length.
					message.append("Request: ATTACH2NEIGHBOUR\n");
					//Parameter count
					message.append("Parameter Count: 7\n");
					//Parameter FuncID
					message.append("Param001 Length: "+functionId.length()+"\n");
					message.append("Param001:\n");
					message.append(functionId+"\n");
					//Parameter Dev Version
					message.append("Param002 Length: "+devVersion.length()+"\n");
					message.append("Param002:\n");
					message.append(devVersion+"\n");
					//Parameter IP									
					message.append("Param003 Length: "+ipAddr.length()+"\n");
					message.append("Param003:\n");
					message.append(ipAddr+"\n");
					//Parameter IP Port									
					message.append("Param004 Length: "+ipPort.length()+"\n");
					message.append("Param004:\n");
					message.append(ipPort+"\n");
					//Parameter MAC address									
					message.append("Param005 Length: "+macAddress.length()+"\n");
					message.append("Param005:\n");
					message.append(macAddress+"\n");
					//Parameter Label									
					message.append("Param006 Length: "+name.length()+"\n");
					message.append("Param006:\n");
					message.append(name+"\n");
					//Parameter Master/Secondary 									
					message.append("Param007 Length: "+masterSecondary.length()+"\n");
					message.append("Param007:\n");
					message.append(masterSecondary+"\n");
		
					message.append("\n");					


					// Create a new output stream writer
					PrintWriter out = new PrintWriter(socket.getOutputStream(), true);								
					// Send the message to the server
					out.println(message.toString());				
					// Create a new input stream reader
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));								
					// Read the reply from the server
					String line = "";					
					// Parsed the same way as in doDeatch: only a status value of 0 sets
					// attachResult to true.
					while ((line = in.readLine()) != null) {						
						if(line.contains("Response Status")) {
							String[] splittedString = line.split("-");
							try {
								int operationResponse = Integer.parseInt(splittedString[splittedString.length-1]);
								if (operationResponse == 0)
									attachResult = true;
								else
									attachResult = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}						
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}

				return attachResult;
			}

			@Override
			protected void onCancelled() {
				// 	remove dialog
				if (!((Activity)context).isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				//	remove dialog
				if (!((Activity)context).isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				// Dialog 1015 on success; dialog 1013 on failure, the same dialog doDeatch uses.
				if (result)
					SettingsDialogs.showDialog(context,1015);
				else 
					SettingsDialogs.showDialog(context,1013);	
			}
		}.execute();
	}
}
