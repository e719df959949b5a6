/*
 * Connects a receiver to the PelteTro service, disconnects it, and fetches configuration scripts
 * from it. Registration reads a semicolon-separated QR payload, posts the receiver's identity, and
 * stores the returned tenant and tokens through PelteTroDeviceDataBase. Later calls build an
 * ApiClient from the stored device with bearer token, tenant, culture, client and User-Agent
 * headers. When one of them gets HTTP 401, it calls refreshToken, saves the new access token
 * through saveUpdatedDeviceInDataBase and retries. Methods return "" on success and the exception
 * message on failure, and they free the database instance after use so later calls reload the
 * file.
 */
package com.eldenia.peltetro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.internationalization.Internationalization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import peltetro.client.ApiClient;
import peltetro.client.ApiException;
import peltetro.client.api.DeviceTokenAuthApi;
import peltetro.client.api.GreisScriptBuilderApi;
import peltetro.client.api.NtripPersonalMountpointsApi;
import peltetro.client.model.AntennaInputMode;
import peltetro.client.model.AuthAgent;
import peltetro.client.model.AuthDeviceInput;
import peltetro.client.model.AuthReceiverModel;
import peltetro.client.model.AuthResult;
import peltetro.client.model.ConfigurationScriptQuery;
import peltetro.client.model.Coordinates;
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceInput;
import peltetro.client.model.CreateNtripPersonalMountpointForReceiverDeviceOutput;
import peltetro.client.model.GetConfigurationScriptFormattedInput;
import peltetro.client.model.GetConfigurationScriptFormattedOutput;
import peltetro.client.model.ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto;
import peltetro.client.model.NtripPersonalMountpointNtripMessageGroupDto;
import peltetro.client.model.NtripRoverConfigurationDto;
import peltetro.client.model.RefreshTokenModel;

public class PelteTroRegistrator {

	public PelteTroDevice[] findDeviceRegistedInPelteTro(String receiverIdd)
	{
		// The instance is freed right away, so the next lookup reflects the file as it is then.
		PelteTroDevice result[]= PelteTroDeviceDataBase.getInstance().findDeviceRegisted(receiverIdd);
		PelteTroDeviceDataBase.freeInstance();
		return result;
	}
	
	public void startQRCodeReadingForRegistration(Activity activity)
	{
		// Starts the ZXing scanner; the scan result is delivered to the activity's
		// onActivityResult.
		IntentIntegrator integrator=new IntentIntegrator(activity);
		integrator.initiateScan();
	}
	
	public String registerDeviceInPelteTro(String jcorsqr,ReceiverInfo ri,Internationalization trans)
	{
		String result="";
		
		String [] sa=jcorsqr.split("\\;");
		if(sa.length<5)
			return trans.__("Incorrect JSon in QR code");
		String URLbase="http"+sa[0]+"://"+sa[1];
		// An empty third field leaves the port out of the URL.
		if(sa[2]!=null)
			if(sa[2].length()>0)
				URLbase+=":"+sa[2];
		URLbase+="/"+sa[3];
		
		String C=sa[4];
		
		ApiClient apiclient=new ApiClient();
		apiclient.setBasePath(URLbase);
		
		AuthDeviceInput input=new AuthDeviceInput();
		input.setC(C);
		AuthReceiverModel receiver=new AuthReceiverModel();
		receiver.setHardwareId(ri.Id);
		receiver.setSerial(ri.SN);
		receiver.setModel(ri.Model);
		receiver.setAgent(AuthAgent.JMT);
		input.setReceiver(receiver);
		
		DeviceTokenAuthApi dtapi=new DeviceTokenAuthApi(apiclient);
		try
		{
			// Connects the device and returns the tenant id plus an access and refresh token pair.
			AuthResult hub_result=dtapi.apiOpenV1DevicetokenauthConnectdevicePost(input);
			
			int tenantId=hub_result.getTenantId();
			String accessToken=hub_result.getAccessToken();
			String refreshToken=hub_result.getRefreshToken();
			
			PelteTroDevice jcd=new PelteTroDevice();
			jcd.Idd=ri.Id;
			jcd.SN=ri.SN;
			jcd.Model=ri.Model;
			jcd.tenateID=""+tenantId;
			jcd.accessToken=accessToken;
			jcd.refreshToken=refreshToken;
			jcd.URL=URLbase;
			// The URL and C are stored with the tokens so later calls can rebuild the client
			// without the QR code.
			jcd.C=C;
			
		
			// Each successful registration adds a new section, even if this receiver Id is already
			// stored.
			PelteTroDeviceDataBase.getInstance().addDeviceRegistration(jcd);
		}
		catch(ApiException e)
		{
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		catch(AbstractMethodError e)
		{
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		
		// Reached on both success and failure, since all the listed exceptions are caught above.
		PelteTroDeviceDataBase.freeInstance();
		return result;
	}
	
	/**
	 * Logs out every stored registration for ri.Id and joins the messages with newlines. Results
	 * "", "A", "B" give "A\nB", because an empty result adds nothing and a newline is only
	 * inserted after earlier text. Local entries are removed even if a logout failed.
	 */
	public String unRegisterDeviceInPelteTro(Context activity,ReceiverInfo ri,Internationalization trans)
	{
		PelteTroDeviceDataBase pelteTroDeviceDataBase=PelteTroDeviceDataBase.getInstance();
		PelteTroDevice jcd[]=pelteTroDeviceDataBase.findDeviceRegisted(ri.Id);
		if(jcd==null)
			return trans.__("Device is not registered in PelteTro");
		if(jcd.length==0)
			return trans.__("Device is not registered in PelteTro");
		
		String result="";
		for(PelteTroDevice d:jcd)
		{
			String res=unRegisterDeviceInPelteTro(d, ri);
			if(res!=null)
			{
				if(result.length()>0)
					result+="\n";
				result+=res;
			}
		}
		
		pelteTroDeviceDataBase.removeDeviceRegistration(ri.Id);
		
		PelteTroDeviceDataBase.freeInstance();
		
		return result;
	}

	/**
	 * Posts a logout using the device's stored URL and access token; returns "" or the error
	 * message.
	 */
	public String unRegisterDeviceInPelteTro(PelteTroDevice jcd,ReceiverInfo ri)
	{
		
		ApiClient apiclient=new ApiClient();
		apiclient.setBasePath(jcd.URL);

		apiclient.addDefaultHeader("Authorization", "Bearer "+jcd.accessToken);
		apiclient.addDefaultHeader("Abp.TenantId",jcd.tenateID);
		apiclient.addDefaultHeader(".AspNetCore.Culture",Locale.getDefault().getLanguage());
		apiclient.addDefaultHeader("X-PelteTro-Client",jcd.Model+"_"+jcd.SN+"_"+jcd.Idd);
		apiclient.addDefaultHeader("User-Agent","JMT_"+getVersionInfo());


		String result="";
		AuthDeviceInput input=new AuthDeviceInput();
		input.setC(jcd.C);
		AuthReceiverModel receiver=new AuthReceiverModel();
		receiver.setHardwareId(ri.Id);
		receiver.setSerial(ri.SN);
		receiver.setModel(ri.Model);
		receiver.setAgent(AuthAgent.JMT);
		input.setReceiver(receiver);
		
		DeviceTokenAuthApi dtapi=new DeviceTokenAuthApi(apiclient);
		try
		{
			dtapi.apiOpenV1DevicetokenauthLogoutPost();
		}
		catch(ApiException e)
		{
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		catch(AbstractMethodError e)
		{
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		return result;	
	}
	
	/**
	 * Gives the version name followed by the short date and time of the classes.dex entry inside
	 * the installed APK. Returns "unknown" when no activity is active and "" if any step throws.
	 */
	public String getVersionInfo()
	{
		
		try 
		{
			Activity activity=JavadActivity.getActiveContext();
		    if(activity==null)
		    	return "unknown";
		    PackageManager manager = activity.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
		    ApplicationInfo appInfo=manager.getApplicationInfo(activity.getPackageName(), 0);
	        String appFile=appInfo.sourceDir;
	        ZipFile zipFile=new ZipFile(appFile);
	        long installed=zipFile.getEntry("classes.dex").getTime();
	        zipFile.close();

		    
		    return info.versionName + " "+SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(new Date(installed));
		} catch (Exception e) 
		{
		    e.printStackTrace();
		}    
		return "";
		
	}

	/**
	 * Fetches the rover script for the mountpoint and appends its lines to peltetroConfiguration.
	 * If null is passed, the lines go into a local list that the caller never sees.
	 */
	public String readRoverConfiguration(PelteTroDevice d, int mountpointid,List<String> peltetroConfiguration)
	{
		String result="";
		ApiClient apiclient=new ApiClient();
		try
		{
			apiclient.setBasePath(d.URL);
			apiclient.addDefaultHeader("Authorization", "Bearer "+d.accessToken);
			apiclient.addDefaultHeader("Abp.TenantId",d.tenateID);
			apiclient.addDefaultHeader(".AspNetCore.Culture",Locale.getDefault().getLanguage());
			apiclient.addDefaultHeader("X-PelteTro-Client",d.Model+"_"+d.SN+"_"+d.Idd);
			apiclient.addDefaultHeader("User-Agent","JMT_"+getVersionInfo());
		
			GreisScriptBuilderApi greisapi=new GreisScriptBuilderApi(apiclient);
			GetConfigurationScriptFormattedInput gcsfi=new GetConfigurationScriptFormattedInput();
			// Query code 8 selects the rover script, as the trailing note says.
			ConfigurationScriptQuery csq=new ConfigurationScriptQuery(8);//ROVER
			gcsfi.setQuery(csq);
			gcsfi.setMountpointId(mountpointid);
			GetConfigurationScriptFormattedOutput gro=greisapi.apiOpenV1GreisscriptbuilderGetformattedscriptPost(gcsfi);
			
			NtripRoverConfigurationDto roverconfig=gro.getNtripRover();
			roverconfig.getIp4();
			roverconfig.getHost();
			roverconfig.getUsername();
			roverconfig.getPassword();
			roverconfig.getMountpoint();
			
			List<String> script=gro.getNtripRoverScript();
			if(peltetroConfiguration==null)
				peltetroConfiguration=new ArrayList<>();
			
			
			if(script!=null)
			for(String str:script)
				peltetroConfiguration.add(str);
			return "";
		}
		catch(ApiException e)
		{
			List<String> scr=peltetroConfiguration;
			// On 401, the token is refreshed, saved and the whole call retried. Lines are only
			// appended after the request succeeds, so the retry adds nothing twice. If the refresh
			// returns null, the error message is returned instead.
			if(e.getCode()==401) // need refresh 
			{
				String newAccessToken=refreshToken(apiclient, d);
				if(newAccessToken!=null)
				{
					d.accessToken=newAccessToken;
					saveUpdatedDeviceInDataBase(d);
					return readRoverConfiguration(d, mountpointid,scr);
				}
			}
		
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			result= e.getLocalizedMessage();
		}
		return result;
	}
	
	/**
	 * Posts the stored refresh token and returns only the new access token, or null on an API or
	 * argument error. The refresh token in the reply is not stored here.
	 */
	public String refreshToken(ApiClient apiclient, PelteTroDevice d)
	{
		try
		{
			apiclient.setBasePath(d.URL);
			// The auth and tenant headers the caller set on this client are passed null, since the
			// refresh request authenticates with the refresh token itself.
			apiclient.addDefaultHeader("Authorization", null);
			apiclient.addDefaultHeader("Abp.TenantId",null);
			apiclient.addDefaultHeader(".AspNetCore.Culture",Locale.getDefault().getLanguage());
			apiclient.addDefaultHeader("X-PelteTro-Client",d.Model+"_"+d.SN+"_"+d.Idd);
			apiclient.addDefaultHeader("User-Agent","JMT_"+getVersionInfo());
		
			DeviceTokenAuthApi tapi=new DeviceTokenAuthApi(apiclient);
		
			RefreshTokenModel reftoke=new RefreshTokenModel();
			reftoke.setRefreshToken(d.refreshToken);
		
			AuthResult newReferAndAccessTokens = tapi.apiOpenV1DevicetokenauthRefreshtokenPost(d.refreshToken	, reftoke);
			return newReferAndAccessTokens.getAccessToken();
			
		}
		catch(ApiException e)
		{	
			e.printStackTrace();
			e.getLocalizedMessage();
		}
		catch(IllegalArgumentException e)
		{
			e.printStackTrace();
			e.getLocalizedMessage();
		}
		return null;
		
	}
	
	
	/**
	 * Lists the NTRIP message groups available to the device and appends them to messagegroups
	 * when it is non-null.
	 */
	public String getBaseMessageGroups(PelteTroDevice d,List<NtripPersonalMountpointNtripMessageGroupDto> messagegroups)
	{
		try
		{
			ApiClient apiclient=new ApiClient();
			apiclient.setBasePath(d.URL);
			apiclient.addDefaultHeader("Authorization", "Bearer "+d.accessToken);
			apiclient.addDefaultHeader("Abp.TenantId",""+d.tenateID);
			apiclient.addDefaultHeader(".AspNetCore.Culture",Locale.getDefault().getLanguage());
			apiclient.addDefaultHeader("X-PelteTro-Client",d.Model+"_"+d.SN+"_"+d.Idd);
			apiclient.addDefaultHeader("User-Agent","JMT_"+getVersionInfo());
			
			NtripPersonalMountpointsApi nPMApi=new NtripPersonalMountpointsApi(apiclient);
			ListResultDtoOfNtripPersonalMountpointNtripMessageGroupDto result = nPMApi.apiOpenV1NtrippersonalmountpointsGetallntripmessagegroupsPost();
			if(messagegroups!=null)
				messagegroups.addAll(result.getItems());
			return "";
		}
		catch(ApiException e)
		{	
			e.printStackTrace();
			return e.getLocalizedMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return e.getLocalizedMessage();
		}
	}

	public String readBaseConfiguration(PelteTroDevice d, RTKBaseParameters rtkbase,int messagegroupid,RCVBaseSettings base,List<String> peltetroConfiguration)
	{
		ApiClient apiclient=new ApiClient();
		// Remembers the list's length so a retry after 401 can drop lines added by the failed
		// attempt.
		int startSize=peltetroConfiguration==null?0:peltetroConfiguration.size();
		try
		{
			apiclient.setBasePath(d.URL);
			apiclient.addDefaultHeader("Authorization", "Bearer "+d.accessToken);
			apiclient.addDefaultHeader("Abp.TenantId",""+d.tenateID);
			apiclient.addDefaultHeader(".AspNetCore.Culture",Locale.getDefault().getLanguage());
			apiclient.addDefaultHeader("X-PelteTro-Client",d.Model+"_"+d.SN+"_"+d.Idd);
			apiclient.addDefaultHeader("User-Agent","JMT_"+getVersionInfo());
			
			NtripPersonalMountpointsApi nPMApi=new NtripPersonalMountpointsApi(apiclient);

			Coordinates apc=new Coordinates();
			apc.setLat(rtkbase.latitude_apc);
			apc.setLon(rtkbase.longitude_apc);
			apc.setAlt(rtkbase.altitude_apc);
			
			Coordinates arp=new Coordinates();
			arp.setLat(rtkbase.latitude_arp);
			arp.setLon(rtkbase.longitude_arp);
			arp.setAlt(rtkbase.altitude_arp);
			
			CreateNtripPersonalMountpointForReceiverDeviceInput input=new CreateNtripPersonalMountpointForReceiverDeviceInput();
			input.setApc(apc);
			input.setArp(arp);
			input.setNtripMessageGroupId(messagegroupid);
			input.setAntennaModel(rtkbase.antennaID);
			
			// The antenna counts as external unless its ID contains one of the names below; a null
			// ID counts as internal. For example, "TRIUMPH_2 NONE" gives Internal and any unlisted
			// model gives External.
			boolean external=true;
			String antennaID=rtkbase.antennaID;
			if(antennaID!=null)
			{
				if(antennaID.indexOf("TRIUMPH-1")!=-1)
					external=false;
				if(antennaID.indexOf("TRIUMPH_2")!=-1)
					external=false;
				if(antennaID.indexOf("TRIUMPH_3")!=-1)
					external=false;
				if(antennaID.indexOf("JAVGISMORE")!=-1)
					external=false;
				if(antennaID.indexOf("JAVTRIUMPH_LSA")!=-1)
					external=false;
				if(antennaID.indexOf("JAVTRIUMPH_VS")!=-1)
					external=false;
			}
			else
				external=false;
			if(external)
				input.setAntennaInput(AntennaInputMode.External);
			else
				input.setAntennaInput(AntennaInputMode.Internal);
			
			input.setIsSendEcefOnClientConnect(true);
			
			// Gets or creates the receiver's private mountpoint at the given coordinates; its id
			// selects the base script below.
			CreateNtripPersonalMountpointForReceiverDeviceOutput prepare = nPMApi.apiOpenV1NtrippersonalmountpointsGetorcreateprivatentrippersonalmountpointforreceiverdevicePost(input);
			
			GreisScriptBuilderApi scriptapi=new GreisScriptBuilderApi(apiclient);
			GetConfigurationScriptFormattedInput gcsfi=new GetConfigurationScriptFormattedInput();
			// Query code 4 selects the base script, as the trailing note says.
			ConfigurationScriptQuery csq=new ConfigurationScriptQuery(4);//BASE
			gcsfi.setQuery(csq);
			// stays -1 when the server returned no mountpoint
			int mountpointid=-1;
			if(prepare.getMountpoint()!=null)
			{
				mountpointid=prepare.getMountpoint().getId();
				gcsfi.setMountpointId(mountpointid);
			}
			GetConfigurationScriptFormattedOutput gsfo=scriptapi.apiOpenV1GreisscriptbuilderGetformattedscriptPost(gcsfi);
			
			gsfo.getNtripBase();
			List<String> scr = gsfo.getNtripBaseScript();
			if(peltetroConfiguration==null)
				peltetroConfiguration=new ArrayList<>();
			for(String str:scr)
				peltetroConfiguration.add(str);
			// Adds a marker line carrying the mountpoint id, which is -1 when the server returned
			// no mountpoint.
			peltetroConfiguration.add("%MNTPNTID%set,/par/rtcm3/base/stid,"+mountpointid);
			
			gsfo.getNtripBase().getRcvUsername();

			// Turns off the TCP outputs and points the base's nethub output at the receiver
			// address, port and credentials in the script reply.
			base._tcp_on=false;
			base._tcpo_on=false;
			base._nethub_on=true;
			base._nethub=new RCVSettings();
			base._nethub._address=gsfo.getNtripBase().getRcvIp4();
			base._nethub._port=gsfo.getNtripBase().getRcvPort();
			base._nethub._login=gsfo.getNtripBase().getRcvUsername();
			base._nethub._password=gsfo.getNtripBase().getRcvPassword();
			base._nethub._peltetro_mount_point_id=mountpointid;

			return "";
		}
		catch(ApiException e)
		{
			List<String> scr=peltetroConfiguration;
			if(e.getCode()==401) // need refresh 
			{
				String newAccessToken=refreshToken(apiclient, d);
				if(newAccessToken!=null)
				{
					d.accessToken=newAccessToken;
					saveUpdatedDeviceInDataBase(d);
					// Clears only the lines this attempt added. If the list had 3 entries on entry
					// and now has 10, entries 3 to 9 are removed before the retry.
					if(scr!=null && scr.size()>startSize)
						scr.subList(startSize, scr.size()).clear();
					return readBaseConfiguration(d,rtkbase,messagegroupid,base,scr);
				}
			}			
			
			e.printStackTrace();
			e.getLocalizedMessage();
		
			e.printStackTrace();
			return e.getLocalizedMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return e.getLocalizedMessage();
		}
	}

	/**
	 * Inserts or replaces the device's stored entry, rewrites the file, then frees the instance;
	 * returns whether the save succeeded.
	 */
	public boolean saveUpdatedDeviceInDataBase(PelteTroDevice d)
	{
		PelteTroDeviceDataBase database=PelteTroDeviceDataBase.getInstance();
		boolean r=database.updateDeviceRegistration(d);
		PelteTroDeviceDataBase.freeInstance();
		return r;
	}
	}
