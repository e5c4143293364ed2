package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;

import ch.dorlevan.nxdroid.core.NxCore;

import java.util.List;

/**
 * Reports the operating system, its release, the kernel version, the build
 * display id and, once per 3600 calls, the package of the default browser.
 */
public final class SystemInfoReporter {
	
    /**
     * Counts calls down. The browser lookup runs when it reaches 0 or below, which is the first
     * call and then every 3600th call.
     */
    private int cooldown = 0;
    
    private NxCore app = NxCore.getInstance();
	private PackageManager packageManager = app.appContext.getPackageManager();
	
	public final void reportSystemInfo() {				
		try{
			app.monitor.setSystem("android");
			app.monitor.setSystemVersion(android.os.Build.VERSION.RELEASE);
			app.monitor.setKernelVersion(System.getProperty("os.version"));
			app.monitor.setBuildDisplay(android.os.Build.DISPLAY);
			if(cooldown<=0){
				// For example, the first call sets 3600 and then decrements it to 3599; the next
				// lookup happens on call 3601.
				cooldown = 60*60;
				
				Intent browserResolveInf = (new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
				
				// The activity the system resolves an http URL to is taken as the default browser;
				// without a chosen default, the first activity in the default category is taken.
				List <ResolveInfo> resolvers =  packageManager.queryIntentActivities(browserResolveInf, PackageManager.MATCH_DEFAULT_ONLY);
				
				if(resolvers.size()>0){
					ResolveInfo resolver = resolvers.get(0);
					ResolveInfo preferred = packageManager.resolveActivity(browserResolveInf, PackageManager.MATCH_DEFAULT_ONLY);
					if(preferred != null && preferred.activityInfo != null){
						for(ResolveInfo candidate : resolvers){
							if(candidate.activityInfo != null && preferred.activityInfo.packageName.equals(candidate.activityInfo.packageName)){
								resolver = candidate;
							}
						}
					}
					
					ActivityInfo activityInfo = resolver.activityInfo;  
					ServiceInfo serviceInfo = resolver.serviceInfo;  
					
					ApplicationInfo applicationInfo = null;
					if(activityInfo != null){
						applicationInfo = activityInfo.applicationInfo;
					}
					// When both are set, the service's application info wins over the activity's.
					if (serviceInfo != null) {  
						applicationInfo = serviceInfo.applicationInfo;  
					}  
					app.monitor.setDefaultBrowser(applicationInfo.packageName);
				}
			}
			// Decremented on every call, including the one that did the lookup.
			cooldown--;
		}catch(Exception e){try{
			app.config.logger.log(e);
		}catch(Exception ex){}}
	}
}
