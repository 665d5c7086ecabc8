// Stand-in for EasyPermissions: runtime permissions over Activity.checkSelfPermission/requestPermissions.
// A rationale dialog is shown when Android asks for one; results go to PermissionCallbacks and, when all
// are granted, to the method annotated with @AfterPermissionGranted(requestCode).
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public interface RationaleCallbacks {
		void onRationaleAccepted(int requestCode);

		void onRationaleDenied(int requestCode);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		for (String perm : perms) {
			if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public static void requestPermissions(final Activity host, String rationale, final int requestCode, final String... perms) {
		if (hasPermissions(host, perms)) {
			int[] granted = new int[perms.length];
			onRequestPermissionsResult(requestCode, perms, granted, host);
			return;
		}
		boolean showRationale = false;
		for (String perm : perms) {
			showRationale |= host.shouldShowRequestPermissionRationale(perm);
		}
		if (!showRationale) {
			host.requestPermissions(perms, requestCode);
			return;
		}
		new AlertDialog.Builder(host).setMessage(rationale).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (host instanceof RationaleCallbacks)
							((RationaleCallbacks) host).onRationaleAccepted(requestCode);
						host.requestPermissions(perms, requestCode);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (host instanceof RationaleCallbacks)
							((RationaleCallbacks) host).onRationaleDenied(requestCode);
						if (host instanceof PermissionCallbacks)
							((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
					}
				}).show();
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				granted.add(permissions[i]);
			else
				denied.add(permissions[i]);
		}
		for (Object receiver : receivers) {
			if (receiver instanceof PermissionCallbacks) {
				if (!granted.isEmpty())
					((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
				if (!denied.isEmpty())
					((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
			}
			if (denied.isEmpty())
				runAnnotatedMethods(receiver, requestCode);
		}
	}

	private static void runAnnotatedMethods(Object receiver, int requestCode) {
		for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
				if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
					try {
						method.setAccessible(true);
						method.invoke(receiver);
					} catch (Exception e) {
						throw new RuntimeException("cannot run " + method, e);
					}
				}
			}
		}
	}
}
