/*
 * Runs an IPsec VPN through a native engine reached over JNI, choosing its server from a backend
 * response. A start intent leads to acquireVpnAndConnect, which asks the API for gateways on a
 * worker thread, speed-tests them and hands a VpnProfile to setNextProfile. The connection thread
 * in run() wakes on that handoff, stops any running engine and starts a new one. The native side
 * reports through updateStatus and builds the tunnel through BuilderAdapter. Each error status
 * moves to the next gateway, then to one relay, before an error is reported to the bound
 * VpnStateService under mServiceLock.
 */
package org.mivenia.xspeed.logic;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Log;
import android.widget.Toast;

import app.util4.CommonUtils;

import app.model.AppPrefs;
import app.model.NodeConfigVo;

import app.util2.AppUtil;
import app.util2.PackageLists;
import app.util2.TimeUtil;
import app.util2.TsManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.raptorgame.gameapp.R;
import org.mivenia.xspeed.activity.MainActivity;
import org.mivenia.xspeed.api.ApiRequest;
import org.mivenia.xspeed.api.ApiResult;
import org.mivenia.xspeed.api.ApiStatUtil;
import org.mivenia.xspeed.api.ApiUtil;
import org.mivenia.xspeed.data.VpnProfile;
import org.mivenia.xspeed.logic.VpnStateService.ErrorState;
import org.mivenia.xspeed.logic.VpnStateService.State;
import org.mivenia.xspeed.logic.imc.ImcState;
import org.mivenia.xspeed.logic.imc.RemediationInstruction;
import org.mivenia.xspeed.model.GatewayVo;
import org.mivenia.xspeed.model.UserVo;

/**
 * Implements Runnable so the service itself is the body of mConnectionHandler; the profile handoff
 * fields below are guarded by the service's own monitor.
 */
public class CharonVpnService extends VpnService implements Runnable {
	
	 
	/**
	 * Boolean extras read by onStartCommand, checked in this order: KEY_START_ONLY first, then
	 * KEY_FAKE_MODE, then KEY_CONNECT_OR_DISCONNECT.
	 */
	public static final String KEY_FAKE_MODE = "KEY_FAKE_MODE";
	public static final String KEY_MAKE_FOREGROUND = "KEY_MAKE_FOREGROUND";
	public static final String KEY_CONNECT_OR_DISCONNECT = "KEY_CONNECT_OR_DISCONNECT";
	public static final String KEY_RECONNECT = "KEY_RECONNECT";
	public static final String KEY_LOCATION = "KEY_LOCATION";
	public static final String KEY_START_ONLY = "KEY_START_ONLY";
	private static final String TAG = CharonVpnService.class.getSimpleName();
	/**
	 * Status codes sent from native code to updateStatus; they must match what the native side
	 * sends, and any other value is only logged.
	 */
	public static final int STATE_CHILD_SA_UP = 1;
	public static final int STATE_CHILD_SA_DOWN = 2;
	public static final int STATE_AUTH_ERROR = 3;
	public static final int STATE_PEER_AUTH_ERROR = 4;
	public static final int STATE_LOOKUP_ERROR = 5;
	public static final int STATE_UNREACHABLE_ERROR = 6;
	public static final int STATE_CERTIFICATE_UNAVAILABLE = 7;
	public static final int STATE_GENERIC_ERROR = 8;
	/**
	 * File name joined to the app files directory by getLogFile and passed to initializeCharon.
	 */
	public static final String LOG_FILE = "charon.log";
	
	private VpnProfile mCurrentProfile;
	/**
	 * Handoff slot written by setNextProfile and taken by run(), where null means disconnect;
	 * mProfileUpdated tells the waiting thread a new value is there, even when that value is null
	 * again.
	 */
	private VpnProfile mNextProfile;
	private volatile boolean mProfileUpdated;
	private volatile boolean mTerminate;
	/**
	 * Copied from the profile just before the engine starts, and parsed as certificate data by
	 * getUserCertificate and getTrustedCertificates.
	 */
	private volatile String mCurrentCertificateAlias;
	private String mLogFile;
	private String mAppDir;
	/**
	 * True from stopCurrentConnection until the next engine start. While it is set, CHILD_SA_DOWN
	 * does not trigger a disconnect, tryFallbackGateway does nothing and setErrorDisconnect
	 * reports nothing.
	 */
	volatile boolean mIsDisconnecting;
	Thread mConnectionHandler;
	VpnStateService mService;
	/**
	 * Both handlers are built on the thread that constructs the service, so posted work runs
	 * there. reconnectHandler is separate so a pending ReconnectJob can be cleared without
	 * touching other posts.
	 */
	Handler handler=new Handler();
	Context context;
	AppPrefs config;
	Handler reconnectHandler=new Handler();
	/**
	 * Guards mService, which the binding callbacks set and clear while the connection thread and
	 * JNI callbacks read it.
	 */
	final Object mServiceLock = new Object();
	/**
	 * finishForError must be true before setError or setErrorDisconnect report anything, and
	 * errorSend blocks a second report; onStartCommand clears both for each new attempt.
	 */
	boolean finishForError=false;
	private boolean errorSend=false;
	
	/**
	 * Gateways still to try, fastest first; obtainOneGatewayToConnect takes from the head, and
	 * acquireVpnAndConnect replaces the list on every attempt.
	 */
	List gatewayToConnectList=new ArrayList();
	/**
	 * Set once the relay path is taken, so tryFallbackGateway dials a relay at most once per
	 * attempt; run() also lowers the MTU while it is set.
	 */
	private boolean useRelay=false;//使用备用线路
	/**
	 * Only the first entry is ever dialed.
	 */
	public  List relayGatewayVos=new ArrayList();//备用线路,不需要多个,能够连上即可
	private TsManager tsManager = null;
	private String currentLocation=null;
	/**
	 * Caps both how many gateways must beat the speed threshold before testing stops and how many
	 * gateways are kept to try.
	 */
	private static final int GATEWAY_CONNECT_SIZE=2;//最多连接两个线路进行,以便切换
	
	/**
	 * True when the last configAllowApps call built an allow-list of apps.
	 */
	private boolean isSmartRoute = false;

	/* binds to VpnStateService and starts the connection thread once connected */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mServiceLock) {
				mService = ((VpnStateService.LocalBinder) service).getService();
			}
			// The connection thread starts only after mService is set, so run() first sees a bound
			// state service. If binding never completes, the thread never starts and the join in
			// onDestroy returns at once.
			mConnectionHandler.start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mServiceLock) {
				mService = null;
			}
		}
	};
	
	static {
		// Below API 18 the three engine libraries are loaded explicitly before androidbridge; from
		// 18 on only androidbridge is loaded here.
		if (android.os.Build.VERSION.SDK_INT < 18)
		{
			System.loadLibrary("strongswan");
			System.loadLibrary("charon");
			System.loadLibrary("ipsec");
		}
		System.loadLibrary("androidbridge");
	}
	
	/**
	 * initializeCharon returns false when the engine cannot start, and run() then reports
	 * GENERIC_ERROR; initiate receives the string from SettingsWriter.serialize, and
	 * deinitializeCharon is called from stopCurrentConnection.
	 */
	public native boolean initializeCharon(BuilderAdapter builder, String logfile, String appdatadir,
			boolean byod_supported, boolean byod_required);
	public native void initiate(String settings);
	public native void deinitializeCharon();
	public native String getS1(String name);
	public native String getS2(String name);


	private NetworkManagerReceiver networkManagerReceiver;
	@Override
	public void onCreate() {
		// Creates the connection thread without starting it, then binds; the thread starts in
		// onServiceConnected. The connectivity receiver registered here is removed in onDestroy.
		context=this;
		config=AppPrefs.getInstance(this);
		mLogFile = getLogFile(this);
		mAppDir = getFilesDir().getAbsolutePath();
		tsManager=TsManager.getInstance(this);

		mConnectionHandler = new Thread(this);
		/* bind to Service */
		Intent service = new Intent(this, VpnStateService.class);
		bindService(service, mServiceConnection, BIND_AUTO_CREATE);


		// 监听网络状况
		NetworkManagerReceiver receiver = new NetworkManagerReceiver();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.networkManagerReceiver = receiver;
		registerReceiver(receiver, myFilter);

	}

	@Override
	public void onDestroy() {
		// mTerminate must be set before the null handoff, because run() returns only when it sees
		// a null profile with mTerminate true; the join then waits for that exit.
		mTerminate = true;
		setNextProfile(null);
		try
		{
			mConnectionHandler.join();
		}
		catch (InterruptedException ex)
		{
			ex.printStackTrace();
		}


		if(this.networkManagerReceiver !=null) {
			unregisterReceiver(networkManagerReceiver);
		}


		// Unbinding is skipped when onServiceDisconnected has already cleared mService.
		if (mService != null)
		{
			unbindService(mServiceConnection);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent changes nothing.
		if (intent != null)
		{
			/* handle intent locally */
			if (intent.getBooleanExtra(KEY_START_ONLY, false))
			{
				return START_NOT_STICKY;
			}
			else if (intent.getBooleanExtra(KEY_FAKE_MODE, false))
			{
				setState(State.CONNECTED);
				return START_NOT_STICKY;
			}else if(intent.getBooleanExtra(KEY_CONNECT_OR_DISCONNECT, false)){
				if(mService!=null&&mService.getState()==State.CONNECTED){
					Toast.makeText(this, R.string.vpn_disconnect_msg,Toast.LENGTH_SHORT).show();
					setNextProfile(null);
					return START_NOT_STICKY;
				}
				if(config.getUser()==null){
					Toast.makeText(this, R.string.login_require_msg,Toast.LENGTH_SHORT).show();
					return START_NOT_STICKY;		
				}else{
					Toast.makeText(this, R.string.vpn_connect_msg,Toast.LENGTH_SHORT).show();
				}
			}
			// Cancels any ReconnectJob still polling from an earlier reconnect, so only this
			// request drives the next connection.
			reconnectHandler.removeCallbacksAndMessages(null);


			String location = intent.getStringExtra(KEY_LOCATION);
			boolean reconnect = intent.getBooleanExtra(KEY_RECONNECT,false);
			// Each new request resets the once-per-attempt error flags and the relay state, so an
			// earlier failure cannot silence this attempt's error.
			finishForError=false;
			errorSend=false;
			useRelay=false;
			relayGatewayVos=new ArrayList();
			if (reconnect)
			{
				this.reconnect();
			}
			else {
				// An absent or empty location means disconnect.
				if (location != null && location.length() > 0) {
					acquireVpnAndConnect(location);
				} else {
					setNextProfile(null);
				}
			}
		}
		return START_NOT_STICKY;
	}
	
	public boolean isUsingSmartRoute(){
		return isSmartRoute;
	}

	/**
	 * Called from BuilderAdapter.establish just before the tunnel is built. Allow-list mode
	 * applies when the user did not allow all apps and picked at least one: picked apps are added
	 * except those in PackageLists.torrentPackages, plus a fixed set of system packages. Otherwise
	 * the torrent packages are excluded instead. Below Lollipop nothing is set, since these
	 * builder methods need API 21.
	 */
	synchronized final void configAllowApps(VpnService.Builder builder){
		isSmartRoute = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (!config.isAllowAll() && !config.allowedApps.isEmpty()) {
				isSmartRoute = true;
				Set torrentPackageNames=PackageLists.torrentPackages;
				for(String packageName: (Set<String>) config.allowedApps){
					if(torrentPackageNames.contains(packageName)){//如果是禁用的
						continue;
					}
					// The builder throws NameNotFoundException for an app that is not installed,
					// and that app is skipped.
					try {
						builder.addAllowedApplication(packageName);
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
				// Each fixed package is added in its own try, so one missing package does not stop
				// the rest.
				try{
					builder.addAllowedApplication("android");
				}catch (Exception e){

				}

				try{
					builder.addAllowedApplication("com.google.android.gsf.login");
				}catch (Exception e){

				}

				try{
					builder.addAllowedApplication("com.google.android.gsf");
				}catch (Exception e){

				}

				try{
					builder.addAllowedApplication("com.google.android.gms");
				}catch (Exception e){

				}

				try{
					builder.addAllowedApplication("com.android.providers.downloads");
				}catch (Exception e){

				}
				try{
					builder.addAllowedApplication("com.android.providers.downloads.ui");
				}catch (Exception e){

				}



			} else {
				// no disallowed apps are set on Xiaomi devices
				String brand=Build.BRAND;
				// On this brand the method returns before any package is excluded, so all apps go
				// through the tunnel.
				if(brand!=null&&brand.toLowerCase().contains("xiaomi")){
					return;
				}

				Set torrentPackageNames=PackageLists.torrentPackages;
				for(String packageName: (Set<String>) torrentPackageNames){
					try {
						builder.addDisallowedApplication(packageName);
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			}
		}
	}

	final void saveApiGateway(final List gatewayVos,final List errorGateways){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on handler's thread; it works on the lists exactly as they were passed in.
				List fastestList=new ArrayList();
				for(GatewayVo vo:(List<GatewayVo>)gatewayVos){
					fastestList.add(vo.apiGateway);
				}

				// Merges the tested gateways' API hosts into the saved list: each host not yet
				// present goes to the front and only the first five are kept. Saved [A,B,C,D,E]
				// with new F gives [F,A,B,C,D,E] and stores [F,A,B,C,D]. The apptest channel skips
				// this merge.
				if(!"apptest".equals(AppUtil.getChannel(config.context))) {
					//保存常用
					ArrayList gatewayList = (ArrayList) config.getApiGateways();
					for (String fastest : (List<String>) fastestList) {
						if (!gatewayList.contains(fastest)) {
							gatewayList.add(0, fastest);
						}
					}
					String apiStr = config.joinList(gatewayList.size() > 5 ? gatewayList.subList(0, 5) : gatewayList);
					SharedPreferences.Editor editor = config.prefs.edit();
					editor.putString("KEY_API_GATEWAY", apiStr);
					editor.commit();
				}

				// Failed hosts are moved to the end while the rest keep their order: saved [A,B,C]
				// with errors [B] becomes [A,C,B]. An error host that was not saved is appended as
				// well. This step re-reads the list the block above just stored.
				if(errorGateways.size()>0){
					List savedGateways=config.getApiGateways();
					ArrayList rightList=new ArrayList();
					for(String gateway:(List<String>)savedGateways){
						if(!errorGateways.contains(gateway)){
							rightList.add(gateway);
						}
					}

					for(String error:(List<String>)errorGateways){
						if(!rightList.contains(error)){
							rightList.add(error);
						}
					}
					String apiStr = config.joinList(rightList);
					SharedPreferences.Editor editor = config.prefs.edit();
					editor.putString("KEY_API_GATEWAY", apiStr);
					editor.commit();
				}


			}
		});
	}

	/**
	 * Stores the geo value from the acquire response, on handler's thread.
	 */
	final void saveGeo(final String geo){
		handler.post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = config.prefs.edit();
				editor.putString("KEY_GEO", geo);
				editor.commit();
			}
		});
	}

	/**
	 * build user profile
	 */
	final void prepareProfileAndConnect(GatewayVo gatewayVo){
		// With no gateway or no logged-in user the profile stays null, so the handoff disconnects
		// instead of connecting. The user token is used as the password and the gateway's
		// certificate field as the certificate alias.
		UserVo user=config.getUser();//用户账户密码
		VpnProfile profile=null;
		if(gatewayVo!=null&&user!=null){
			profile=new VpnProfile();
			profile.setName(getResources().getString(R.string.app_name));
	    	profile.setGateway(gatewayVo.address);
	    	profile.setUsername(user.username);
	    	profile.setPassword(user.token);
	    	profile.setCertificateAlias(gatewayVo.certificate);
	    	profile.setPort(gatewayVo.ikePort);
		}	    
		setNextProfile(profile);//交给vpnservice进行实际的连接
	}	
	
	/*
	 * try connect one by one
	 */
	final void tryFallbackGateway(ErrorState errorState){
		if(mIsDisconnecting){
			return;
		}
		GatewayVo gatewayVo=this.obtainOneGatewayToConnect();
		if(gatewayVo!=null){
			Log.d("SkyVPN", "try more gateway.....");
			prepareProfileAndConnect(gatewayVo);
		}else{
			if(!useRelay&&relayGatewayVos.size()>0){
				Log.d("SkyVPN", "use relay.....");
				useRelay=true;
				prepareProfileAndConnect((GatewayVo)relayGatewayVos.get(0));
				return;
			}
			finishForError=true;	
			setErrorDisconnect(errorState);
		}
	}	
	
	/**
	 * 从服务器获取最佳服务,并且进行连接
	 */
	final void acquireVpnAndConnect(final String currentLocation){
		this.currentLocation=currentLocation;
		gatewayToConnectList = new ArrayList();//网关初始化
		// Without a logged-in user it returns before CONNECTING is set, leaving the gateway list
		// empty.
		if(config.getUser()==null){
			return;
		}
		
		handler.post(new Runnable() {			
			@Override
			public void run() {
				setState(State.CONNECTING);
			}
		});
		 
		// The request, the speed tests and the first handoff all run on this new thread; toasts
		// and most error reports are posted back to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final UserVo user=config.getUser();//用户账户密码
					ApiRequest acquireRequest=new ApiRequest();
					acquireRequest.setGateways(config.getHosts());
					acquireRequest.setPath("/api/v2/acquire.json");
					acquireRequest.addParam("username",user.username);
					acquireRequest.addParam("token",user.token);			
					acquireRequest.addParam("platform","android");
					acquireRequest.addParam("channel", AppUtil.getChannel(context));
					acquireRequest.addParam("alias", "sky");
					acquireRequest.addParam("deviceId", AppPrefs.getInstance(context).getDeviceId());
					acquireRequest.addParam("imsi", AppPrefs.getInstance(context).getDeviceId());
					acquireRequest.addParam("phone", null);
					acquireRequest.addParam("location", currentLocation);
					acquireRequest.addParam("version", String.valueOf(AppUtil.getVersionCode(context)));
 					final ApiResult acquireResult=ApiUtil.getHttpResultSync(acquireRequest);
					if(acquireResult.isSuccess()){
						saveGeo(((NodeConfigVo) acquireResult.getData()).geo);
						UserVo userVoNew=((NodeConfigVo) acquireResult.getData()).user;
						String ssCheck=((NodeConfigVo) acquireResult.getData()).ssCheck;
						String ssAPK=((NodeConfigVo) acquireResult.getData()).ssAPK;
						// A non-empty ssCheck names a service action that must start. If isSsCheck
						// fails, the action and ssAPK are saved in preferences and the attempt
						// ends with ACQUIRE_FAIL before any gateway is tried.
						if(ssCheck!=null&&ssCheck.length()>0){
							if(!isSsCheck(ssCheck)){
								mIsDisconnecting = false ;
								finishForError=true;
								SharedPreferences.Editor editor=config.prefs.edit();
					        	editor.putString("KEY_SS_CHECK", ssCheck);
					        	 editor.commit();


								SharedPreferences.Editor editor2=config.prefs.edit();
								editor2.putString("KEY_SS_APK", ssAPK);
								editor2.commit();

					        	setErrorDisconnect(ErrorState.ACQUIRE_FAIL);
					        	return;
							}
						}
						// Trial users get a toast built from trialTime divided by 60 plus the
						// fixed suffix, so 1800 gives 30; other users see the server message when
						// it is non-empty.
						if(userVoNew.trial){
							handler.post(new Runnable() {
								@Override
								public void run() {
									String time;
									synchronized (TimeUtil.class) {
										time = userVoNew.trialTime / 60L + "\u5206\u949f";
									}
									String message=String.format(getString(R.string.trial_msg), time);
									Toast.makeText(context, message,Toast.LENGTH_LONG).show();
								}
							});		
						}else{
							if(acquireResult.getMsg().length()>0){
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, acquireResult.getErrorMsg(),Toast.LENGTH_LONG).show();
									}
								});														
							}
						}
						
						List gatewayVos=((NodeConfigVo) acquireResult.getData()).gateways;
						relayGatewayVos=((NodeConfigVo) acquireResult.getData()).relayGateways;
						 // No gateways and no relays ends the attempt. Otherwise the gateways are
						 // speed-tested here on this thread, so the dial waits for those
						 // downloads; with only relays, tryFallbackGateway goes straight to the
						 // first relay.
						 if(gatewayVos.size()==0&&relayGatewayVos.size()==0){
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, R.string.try_another,Toast.LENGTH_SHORT).show();
									finishForError=true;
									mIsDisconnecting = false ;
									setErrorDisconnect(ErrorState.ACQUIRE_FAIL);
								}
							});				 
						 }else{	     
					    	gatewayToConnectList=getFastestGateway(gatewayVos);
					    	GatewayVo gatewayVo=obtainOneGatewayToConnect();
					    	if(gatewayVo!=null){
					    		prepareProfileAndConnect(gatewayVo);
					    		// API hosts are saved only when a first gateway is actually
					    		// dialed.
					    		saveApiGateway(gatewayVos,acquireRequest.getErrorGateways());
					    	}else{
					    		tryFallbackGateway(ErrorState.ACQUIRE_FAIL);
					    	}
						 }
		    		}else{
						handler.post(new Runnable() {		
							@Override
							public void run() {
								if(acquireResult.getErrorMsg().length()>0){
									Toast.makeText(context, acquireResult.getErrorMsg(),Toast.LENGTH_LONG).show();
								}
								mIsDisconnecting = false ;
								finishForError=true;
								// Status -11 maps to VIP_EXPIRED; every other failure maps to
								// ACQUIRE_FAIL.
								if(acquireResult.getStatus()==-11){
									setErrorDisconnect(ErrorState.VIP_EXPIRED);
								}else{
									setErrorDisconnect(ErrorState.ACQUIRE_FAIL);
								}
							}
						});		    			
		    		}
				}catch(Exception ex){
					// Any exception thrown above ends the attempt with ACQUIRE_FAIL.
					ex.printStackTrace();
					handler.post(new Runnable() {		
						@Override
						public void run() {
							mIsDisconnecting = false ;
							finishForError=true;
							setErrorDisconnect(ErrorState.ACQUIRE_FAIL);
						}				
					});
				}
			}
		}).start();		
	}
	
 	
	/**
	 * Tests gateways in order and stops early once two of them beat 512000 bits per second;
	 * untested gateways are dropped. The tested ones are sorted fastest first and the top two
	 * returned. Speeds 100000, 600000 and 700000 for A, B and C test all three and return [C, B];
	 * with 600000, 700000 and 100000 the third is never tested and [B, A] is returned.
	 */
	final List getFastestGateway(List gateways){
		int count=0;
		ArrayList gatewaySpeedList=new ArrayList();
		for(Object object:gateways){
			GatewayVo gatewayVo=(GatewayVo)object;
			long speed=getGatewaySpeed(gatewayVo);
			GatewaySpeed gatewaySpeed=new GatewaySpeed();
			gatewaySpeed.gatewayVo=gatewayVo;
			gatewaySpeed.speed=speed;
			gatewaySpeedList.add(gatewaySpeed);
			if(speed>512000L){//够快的线路足够时停止测速
				count++;
				if(count>=GATEWAY_CONNECT_SIZE){
					break;
				}
			}
		}
		Collections.sort(gatewaySpeedList);
		//选择两条
		List gatewayToConnectList=new ArrayList();
		for(GatewaySpeed gatewaySpeed:(List<GatewaySpeed>)gatewaySpeedList){
			if(gatewayToConnectList.size()<GATEWAY_CONNECT_SIZE){
				gatewayToConnectList.add(gatewaySpeed.gatewayVo);
			}
		}
		return gatewayToConnectList;
	}
	
	/**
	 * Downloads the whole speed-test response and returns bits per second, or 0 on any failure or
	 * a read that took zero milliseconds; a 0 sorts last.
	 */
	private long getGatewaySpeed(GatewayVo gatewayVo){
		try {
			ApiRequest speedRequest=new ApiRequest();
			String port=gatewayVo.speedTestAddress;			
			if(CommonUtils.isBlank(port)){
				port="80";//没有port 默认80
			}
			if(port.startsWith("http://")||port.startsWith("https://")){
				speedRequest.addGateway(port);
			}else{
				speedRequest.addGateway("http://"+gatewayVo.address+":"+port+"/api/speedTest.file");			
			}
	 		InputStream is=ApiUtil.getRequestStreamRaw(speedRequest);
	        //测算IO时长
	        
	        long startTime=  Calendar.getInstance().getTimeInMillis();
	        byte[] data=new byte[2048];//2k
	        int readSize=-1;
	        long dataSize=0;
	        try {
	        	while((readSize=is.read(data))!=-1){
	        		dataSize+=readSize;
	        	}
	        } finally {
	        	is.close();
	        }
	        long endTime=Calendar.getInstance().getTimeInMillis();
	        long timeCost=(endTime-startTime);//毫秒数
	        if(timeCost==0){//避免0/0
	        	return 0;
	        }
	        // Bytes times 8 times 1000, divided by milliseconds: 128000 bytes in 1000 ms gives
	        // 1024000, above the 512000 threshold.
	        long speed=(long)(8D*dataSize*1000D/timeCost);
	        return speed;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Synchronized because JNI error callbacks and the acquire thread both take from the list;
	 * each gateway is handed out at most once.
	 */
	final synchronized GatewayVo obtainOneGatewayToConnect(){
		if(gatewayToConnectList.size()>0){
			return (GatewayVo)gatewayToConnectList.remove(0);
		}else{
			return null;
		}
		
	}
	

	/**
	 * Returns true only when startService names a started component; an empty action, no matching
	 * service or an exception gives false.
	 */
	final boolean isSsCheck(String action){
		if(action.length()>0){
			Intent intent = new Intent(action);
			// Android 5 and later start no service from an implicit intent: name the one that answers the action
			ResolveInfo service = getPackageManager().resolveService(intent, 0);
			if (service != null) {
				intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
			}
	        try {
	        	ComponentName component=this.startService(intent);
	        	if(component!=null){
	        		return true;
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
		}
    	return false;
	}



	@Override
	public void onRevoke() {
		setNextProfile(null);
	}
	
	/**
	 * Uses the saved location and does nothing if none is saved. With an unbound or DISABLED state
	 * service it connects at once; otherwise it disconnects and lets ReconnectJob wait for
	 * DISABLED before connecting.
	 */
	private void reconnect() {
		String location=config.getCurrentLocation();
		if(location!=null&&location.length()>0 ){
			if(this.mService==null||this.mService.getState()==State.DISABLED){
				acquireVpnAndConnect(location);
			}else{
				setNextProfile(null);
				this.reconnectHandler.removeCallbacksAndMessages(null);
				reconnectHandler.post(new ReconnectJob(location));
			}
		}
		
	}

	/**
	 * Callable from any thread; null means disconnect. The flag is set even for null so the thread
	 * wakes and runs stopCurrentConnection. A second call before the thread wakes replaces the
	 * first profile.
	 */
	private void setNextProfile(VpnProfile profile) {
		synchronized (this)
		{
			mNextProfile = profile;
			mProfileUpdated = true;
			this.notifyAll();
		}
	}

	@Override
	public void run() {

		while (true) {
			synchronized (this) {
				try {
					// The loop guards against spurious wakeups; the flag, not the profile, signals
					// that there is work.
					while (!mProfileUpdated) {
						this.wait();
					}

					// The running engine is always stopped first, whether the new profile connects
					// or only disconnects.
					mProfileUpdated = false;

					/* shutdown charon and clean up */
					stopCurrentConnection();

					/* do this synchronized, so no callback can mess this up */
					synchronized (this) {
						// startConnection tells the state service which profile is in use before
						// the engine starts.
						if (mNextProfile != null)
						{
							mCurrentProfile = mNextProfile;
							mNextProfile = null;
							mCurrentCertificateAlias = mCurrentProfile.getCertificateAlias();

							startConnection(mCurrentProfile);

							/* do the initialization and connect, afterwards
							 * check mNextProfile and mTerminate */
							mIsDisconnecting = false;
							// Clears the disconnect flag and re-enables SimpleFetcher, undoing
							// what stopCurrentConnection set.
							SimpleFetcher.enable();

							// On failure the error is reported and the loop waits again;
							// mCurrentProfile is cleared so the next stop skips
							// deinitializeCharon.
							if (!initializeCharon(new BuilderAdapter(mCurrentProfile.getName()), mLogFile, mAppDir, false, false))
							{
								Log.e(TAG, "failed to start charon");
								finishForError=true;
								setError(ErrorState.GENERIC_ERROR);
								setState(State.DISABLED);
								mCurrentProfile = null;
								continue;
							}

							Log.i(TAG, "charon started");

							// Settings are serialized and passed to initiate. The MTU is 800 on a
							// relay gateway and 1280 otherwise, and revocation checks and RSA-PSS
							// are turned off.
							SettingsWriter writer = new SettingsWriter();
							writer.setValue("global.language", Locale.getDefault().getLanguage());
							writer.setValue("global.mtu",useRelay?800:1280);
							writer.setValue("global.rsa_pss", false);
							writer.setValue("global.crl", false);
							writer.setValue("global.ocsp", false);
							
							writer.setValue("connection.type", mCurrentProfile.getVpnType().getIdentifier());
							writer.setValue("connection.server", mCurrentProfile.getGateway());
							writer.setValue("connection.port", mCurrentProfile.getPort());
							writer.setValue("connection.username", mCurrentProfile.getUsername());
							writer.setValue("connection.password", mCurrentProfile.getPassword());

							initiate(writer.serialize());
						}
						else
						{
							setState(State.DISABLED);
							// A null profile ends the thread only during onDestroy; otherwise the
							// thread keeps waiting.
							if (mTerminate)
							{
								return;
							}
						}
					}
				}
				catch (InterruptedException ex)
				{
					// An interrupt stops the engine and disables the state, then the loop resumes
					// waiting.
					stopCurrentConnection();
					setState(State.DISABLED);
				}
			}
		}
	}

	/**
	 * Does nothing when no profile is running. DISCONNECTING and mIsDisconnecting are set before
	 * the engine is deinitialized, so status callbacks raised by the shutdown start no fallback
	 * dial or second disconnect.
	 */
	private void stopCurrentConnection() {
		synchronized (this) {
			if (mCurrentProfile != null) {
				setState(State.DISCONNECTING);
				mIsDisconnecting = true;
				SimpleFetcher.disable();
				deinitializeCharon();
				Log.i(TAG, "charon stopped");
				mCurrentProfile = null;
			}
		}
	}

	/**
	 * Does nothing while the state service is unbound. CONNECTED also reports a success status
	 * with codes 0 and 0 for the current gateway.
	 */
	final void setState(final State state) {
		synchronized (mServiceLock) {
			if (mService != null) {
				mService.setState(state, this);
				if(state==State.CONNECTED){
					//记录连接信息
					ApiStatUtil.setConnectStatus(this, handler, AppPrefs.getInstance(this), getCurrentGateway(), 0, 0);
				}
			}
		}

	}

	/**
	 * Reports at most one error per attempt, only after finishForError was set and not during a
	 * deliberate disconnect; the error also goes to ApiStatUtil with status 1 and its mapped code.
	 * errorSend is set only when a report is made, so a report skipped while unbound can still be
	 * sent later.
	 */
	final void setErrorDisconnect(final ErrorState error){//断开连接的时候才设置错误信息
		if(!finishForError){
			return;
		}
		if(errorSend){
			return;
		}
		synchronized (mServiceLock) {
			if (mService != null && !mIsDisconnecting) {
				mService.setError(error);
				errorSend=true;
				ApiStatUtil.setConnectStatus(this, handler, AppPrefs.getInstance(this), getCurrentGateway(), 1, ApiStatUtil.getErrorStatus(error,this));				
			}
		}
	}

	/**
	 * Returns an empty string when no profile is running, such as after stopCurrentConnection.
	 */
	private String getCurrentGateway(){
		if(mCurrentProfile!=null){
			return mCurrentProfile.getGateway();
		}
		return "";
	}

	/**
	 * Same gating as setErrorDisconnect but without the disconnect check; run() uses it when the
	 * engine fails to start.
	 */
	private void setError(final ErrorState error){
		if(!finishForError){
			return;
		}
		if(errorSend){
			return;
		}
		synchronized (mServiceLock) {
			if (mService != null) {
				errorSend=true;
				mService.setError(error);
				 ApiStatUtil.setConnectStatus(this, handler, AppPrefs.getInstance(this), getCurrentGateway(), 1, ApiStatUtil.getErrorStatus(error,this));
			}
		}
	}
	
	private void setImcState(ImcState state) {
		synchronized (mServiceLock)
		{
			if (mService != null)
				mService.setImcState(state);
		}
	}
	
	private void startConnection(VpnProfile profile) {
		synchronized (mServiceLock) {
			if (mService != null) {			
				mService.startConnection(profile);
			}
		}
	}
 
	/*
	 * the following methods are called via JNI from different threads
	 */

	/**
	 * Update the state of the current VPN connection
	 * 
	 * @param status new state
	 */
	public void updateStatus(int status) {
		// CHILD_SA_DOWN outside a deliberate stop tears the connection down, CHILD_SA_UP marks it
		// connected, and every error code tries the next gateway, carrying its ErrorState for when
		// none is left.
		switch (status) {
			case STATE_CHILD_SA_DOWN:
				if (!mIsDisconnecting)
				{	/* stop the connection, if not explicitly disconnecting */
					setNextProfile(null);
				}
				break;
			case STATE_CHILD_SA_UP:
				setState(State.CONNECTED);
				break;
			case STATE_AUTH_ERROR:
				tryFallbackGateway(ErrorState.AUTH_FAILED);
				break;
			case STATE_PEER_AUTH_ERROR:
				tryFallbackGateway(ErrorState.PEER_AUTH_FAILED);
				break;
			case STATE_LOOKUP_ERROR:
				tryFallbackGateway(ErrorState.LOOKUP_FAILED);
				break;
			case STATE_UNREACHABLE_ERROR:
				tryFallbackGateway(ErrorState.UNREACHABLE);
				break;
			case STATE_CERTIFICATE_UNAVAILABLE:
				tryFallbackGateway(ErrorState.CERTIFICATE_UNAVAILABLE);
				break;
			case STATE_GENERIC_ERROR:
				tryFallbackGateway(ErrorState.GENERIC_ERROR);
				break;				
			default:
				Log.e(TAG, "Unknown status code received");
				break;
		}
	}

	public void updateImcState(int state) {
		// fromValue returns null for unknown values, which are dropped.
		ImcState newState = ImcState.fromValue(state);
		if (newState != null) {
			setImcState(newState);
		}
	}
	
	public void addRemediationInstruction(String xml) {
		// Each parsed instruction takes the lock separately, so instructions after an unbind are
		// dropped.
		List<RemediationInstruction> instructions = RemediationInstruction.fromXml(xml);
		for (RemediationInstruction instruction : instructions) {
			synchronized (mServiceLock){
				if (mService != null) {			
					mService.addRemediationInstruction(instruction);
				}
			}
		}
	}

	public static String getLogFile(Context context) {
		// Returns the files directory path joined to charon.log.
		return context.getFilesDir().getAbsolutePath() + File.separator + LOG_FILE;
	}
	
	  private static String getAndroidVersion() {
	    // Release 10 gives "Android 10 - " followed by Build.DISPLAY, plus a slash and the
	    // security patch level on M and later.
	    String release = Build.VERSION.RELEASE;
	    String myVersion = "Android " + release +" - "+Build.DISPLAY;

	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	    	myVersion+="/"+Build.VERSION.SECURITY_PATCH;
	    }
	    return myVersion;
	  }
	  
	  private static String getDeviceString(){
		  // Joins model, brand, product and manufacturer as "model - brand/product/manufacturer".
		  String deviceString=Build.MODEL+" - "+Build.BRAND+"/"+Build.PRODUCT+"/"+Build.MANUFACTURER;
		  return deviceString;
	  }

	/**
	 * Get user certificate.
	 * 
	 * @return user certificate or null
	 */
	private byte[][] getUserCertificate()
	{
		// Returns a one-element array holding the DER encoding of the X.509 certificate parsed
		// from mCurrentCertificateAlias, or null when the alias is null or cannot be parsed.
		List<byte[]> certs = new ArrayList<byte[]>();
		try
		{
			// the alias carries the certificate data itself
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			InputStream is =new ByteArrayInputStream(mCurrentCertificateAlias.getBytes());
			Certificate cert = factory.generateCertificate(is);
			is.close();
			certs.add(cert.getEncoded());
			return certs.toArray(new byte[certs.size()][]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	private byte[][] getTrustedCertificates()
	{
		// Uses the same parse as getUserCertificate, so the trusted list holds just the profile's
		// certificate.
		List<byte[]> certs = new ArrayList<byte[]>();
		try
		{
			// the alias carries the certificate data itself
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			InputStream is =new ByteArrayInputStream(mCurrentCertificateAlias.getBytes());
			Certificate cert = factory.generateCertificate(is);
			is.close();
			certs.add(cert.getEncoded());
			return certs.toArray(new byte[certs.size()][]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private PrivateKey getUserKey() throws KeyChainException, InterruptedException
	{
		return KeyChain.getPrivateKey(getApplicationContext(), null);
	}

	/**
	 * compareTo orders higher speeds first, so Collections.sort puts the fastest gateway at index
	 * 0: speeds 100 and 300 sort as 300, 100.
	 */
	public class GatewaySpeed implements Comparable<GatewaySpeed> {
		public GatewayVo gatewayVo;
		public long speed;

		GatewaySpeed(){
		}

		@Override
		public int compareTo(GatewaySpeed another) {
			if(speed>another.speed){
				return -1;
			}else if(speed<another.speed){
				return 1;
			}else{
				return 0;
			}
		}
	}

	/**
	 * Wrapper for Android's VpnService.Builder to properly work with CharonVpnService.
	 * Caches all the changes that are made to the builder.  This is later used by
	 * establishNoDns().
	 *
	 */
	public class BuilderAdapter {
		private final String mName;
		private VpnService.Builder mBuilder;
		private boolean routeInited;
		/**
		 * mCache collects addresses, routes and MTU for the builder being filled; on establish it
		 * becomes mEstablishedCache, which establishNoDns replays.
		 */
		private BuilderCache mCache;
		private BuilderCache mEstablishedCache;

		public BuilderAdapter(String name) {
			routeInited=false;
			this.mName = name;
			mBuilder = this.createBuilder(mName);
			routeInited=false;
			mCache = new BuilderCache();
		}

		/**
		 * Each builder gets the session name and a configure intent that opens MainActivity, and
		 * on Q and later is marked as not metered.
		 */
		private Builder createBuilder(String name) {
			VpnService.Builder builder =new Builder();
			builder.setSession(mName);

			Context context = getApplicationContext();
			builder.setConfigureIntent(PendingIntent.getActivity(context, 0,
					new Intent(context, MainActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				builder.setMetered(false);
			}
			return builder;
		}

		/**
		 * Each adder returns false instead of throwing when the builder rejects its value; a
		 * rejected address or route is not cached.
		 */
		public synchronized boolean addAddress(String address, int prefixLength)
		{
			boolean success = true;
			try
			{

				mBuilder.addAddress(address, prefixLength);
				mCache.addAddress(address, prefixLength);
			}
			catch (IllegalArgumentException ex)
			{
				success = false;
			}
			return success;
		}

		/**
		 * DNS servers and search domains are never cached, which is how establishNoDns rebuilds
		 * the tunnel without them.
		 */
		public synchronized boolean addDnsServer(String address)
		{
			boolean success = true;
			try
			{

				mBuilder.addDnsServer(address);
			}
			catch (IllegalArgumentException ex)
			{
				success = false;
			}
			return success;
		}

		public synchronized boolean addRoute(String address, int prefixLength)
		{
			boolean success = true;
			try
			{
				mBuilder.addRoute(address, prefixLength);
				mCache.addRoute(address, prefixLength);
			}
			catch (IllegalArgumentException ex)
			{
				success = false;
			}
			return success;
		}

		public synchronized boolean addSearchDomain(String domain)
		{
			boolean success = true;
			try
			{
				mBuilder.addSearchDomain(domain);
			}
			catch (IllegalArgumentException ex)
			{
				success = false;
			}
			return success;
		}

		/*
		* Trigger tunnel establishment
		*/
		public synchronized int establish() {
			// Applies the app rules, then builds the tunnel. On success a fresh builder and cache
			// replace the used ones, and the used cache is kept for establishNoDns; on failure the
			// builder is left as it was. Returns the detached descriptor, which the caller then
			// owns, or -1.
			ParcelFileDescriptor pfd = null;
			configAllowApps(mBuilder);
			try {
				pfd = mBuilder.establish();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			if (pfd == null)
			{
				return -1;
			}

			// Records when the tunnel came up, only while bound.
			if(mService!=null){//记录连接时间
				mService.setLastConnectionTime(System.currentTimeMillis());
			}
			mBuilder = this.createBuilder(mName);
			routeInited=false;
			mEstablishedCache = mCache;
			mCache = new BuilderCache();
			return pfd.detachFd();
		}

		/*
		 * Trigger tunnel establishment, reapplying the cached data without DNS servers
		 */
		public synchronized int establishNoDns()
		{
			// There is nothing to replay before a successful establish.
			if (mEstablishedCache == null)
			{
				return -1;
			}

			ParcelFileDescriptor pfd = null;
			try {

				// This builder gets no app allow or disallow rules, since configAllowApps is not
				// called here.
				VpnService.Builder builder = this.createBuilder(mName);

				mEstablishedCache.applyData(builder);
				pfd = builder.establish();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			if (pfd == null)
			{
				return -1;
			}

			return pfd.detachFd();
		}

		public synchronized boolean setMtu(int mtu)
		{
			boolean success = true;
			try
			{
				mBuilder.setMtu(mtu);
				mCache.setMtu(mtu);
			}
			catch (IllegalArgumentException ex)
			{
				success = false;
			}
			return success;
		}
	}

	/** 
	 * Caches changes applied to a Builder instance.
	 *     
	 */  
	public class BuilderCache
	{
		/**
		 * Entries are kept in call order and replayed in that order by applyData, addresses first,
		 * then routes, then the MTU.
		 */
		private final List mAddresses;
		private final List mRoutes;
		private int mMtu;

		public class PrefixedAddress {
			public String mAddress;
			public int mPrefix;
			public PrefixedAddress(String address, int prefix) {
				mAddress = address;
				mPrefix = prefix;
			}
		}


		public BuilderCache()
		{
			mAddresses = new ArrayList();
			mRoutes = new ArrayList();
		}


		public void addAddress(String address, int prefix)
		{
		        mAddresses.add(new PrefixedAddress(address, prefix));
		}


		public void addRoute(String address, int prefix)
		{
		        mRoutes.add(new PrefixedAddress(address, prefix));
		}


		public void applyData(VpnService.Builder builder)
		{
			for (PrefixedAddress addr : (List<PrefixedAddress>) mAddresses)
			{
				builder.addAddress(addr.mAddress, addr.mPrefix);
			}
			for (PrefixedAddress route : (List<PrefixedAddress>) mRoutes)
			{
				builder.addRoute(route.mAddress, route.mPrefix);
			}
			builder.setMtu(mMtu);
		}


		public void setMtu(int mtu)
		{
			mMtu = mtu;
		}
	}

	public class NetworkManagerReceiver extends BroadcastReceiver {
		/**
		 * Starts at 0, the value of ConnectivityManager.TYPE_MOBILE, so a first event reporting
		 * Wi-Fi while connected already shows the toast.
		 */
		private int preType = 0; // 1 wifi 0 network

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			// A null active network leaves preType unchanged.
			if(netInfo != null){
				int type =  netInfo.getType();
				if(preType == ConnectivityManager.TYPE_MOBILE&&type==ConnectivityManager.TYPE_WIFI&&mService!=null&&mService.getState()==State.CONNECTED){
					Toast.makeText(context, R.string.network_switch,Toast.LENGTH_LONG).show();
				}
				preType = netInfo.getType();
			}
		}

		NetworkManagerReceiver(){
		}

	}

	/**
	 * Polls every 300 ms until the state service reports DISABLED, then connects; after 20
	 * retries, about 6 seconds, it stops without connecting.
	 */
	public class ReconnectJob implements Runnable {
		private String location;
		private int count;
		
		public ReconnectJob(String location){
			this.location=location;
			count=0;		
		}
		@Override
		public void run() {
			if(mService.getState()==State.DISABLED){
				acquireVpnAndConnect(location);
			}else{
				if(count<20){//最多6S
					reconnectHandler.postDelayed(this, 300);
					count++;
				}			
			}		
		}
	}

}
