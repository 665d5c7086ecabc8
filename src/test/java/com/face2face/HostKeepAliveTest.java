package com.face2face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.renbenix.obtenix.service.DaemonService;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;

@RunWith(AppTestRunner.class)
public class HostKeepAliveTest {
    @Test
    public void theDeviceStartsOnBootAndItsDaemonReopensItUnlessItWasExited() {
        App app = App.boot(3000);
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());
        // the plug-in's timer keeps the daemon process bound (TimerHandler)
        HostInterfaceManager.getHostApplicationItf().keepDeamonService();
        app.run(100);
        DaemonService daemon = (DaemonService) AndroidHost.service(DaemonService.class);
        // the app's process dies: the daemon's binding drops, and it opens the app again
        daemon.onUnbind(new Intent(app.app, DaemonService.class));
        assertEquals(LogoActivity.class.getName(), shadowOf(app.app).peekNextStartedActivity().getComponent().getClassName());
        app.run(3000);
        assertEquals(SubContactFragment.class.getName(), app.fragmentTag());

        app.click("iv_subcontact_set").click("tv_subsetting_exit");
        assertTrue(app.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 3000));
        // exited on purpose, the app stays closed
        daemon.onUnbind(new Intent(app.app, DaemonService.class));
        assertNull(shadowOf(app.app).peekNextStartedActivity());
    }
}
