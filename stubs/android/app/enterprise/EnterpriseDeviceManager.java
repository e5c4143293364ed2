/*
 * STAND-IN for the Samsung Knox SDK's EnterpriseDeviceManager, a device service that does not run
 * here. The library only probes that this class loads; it has no members.
 */
package android.app.enterprise;

public class EnterpriseDeviceManager {

	private EnterpriseDeviceManager() {
	}
}
