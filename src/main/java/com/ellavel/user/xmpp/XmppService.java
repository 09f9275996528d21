/*
 * Runs an Android service that reads the stored XMPP host and login details from SessionManager
 * when created, gets a MyXMPP instance with them and starts connecting. The instance is kept in a
 * public static field so code outside the service can use it.
 */
package com.ellavel.user.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellavel.user.session.SessionManager;

import java.util.HashMap;

public class XmppService extends Service
{

	private SessionManager mSessionManager;
	private String ServiceName ="";
	private String HostAddress ="";
	private String USERNAME="";
	private String PASSWORD="";
    public static MyXMPP xmpp;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder<XmppService>(this);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	public void onCreate()
	{



		mSessionManager = new SessionManager(XmppService.this);

			// A key missing from either map yields null, which is passed unchanged to getInstance.
			HashMap<String ,String> xmppDetails=mSessionManager.getXmppDetails();
			ServiceName =xmppDetails.get("xmppHostName");
			HostAddress= xmppDetails.get("xmppHostAddress");
			HashMap<String ,String> xmppCredentials=mSessionManager.getXmppCredentials();
			USERNAME =xmppCredentials.get("xmppUserId");
			PASSWORD=xmppCredentials.get("xmppPassword");

			xmpp = MyXMPP.getInstance(XmppService.this, ServiceName, HostAddress, USERNAME, PASSWORD);
			xmpp.connect("onCreate");


	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Tells the system not to recreate the service if it is killed after this start.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}



}
