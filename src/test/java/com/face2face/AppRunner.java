package com.face2face;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher under Robolectric, then the given steps, printing
 * each screen's texts and saving a PNG of it to target/screens/.
 *
 *   mvn -q test -Dtest=AppRunner [-Dapp.package=com.face2face.phone] [-Dapp.oem=:face2face:serviceapp:]
 *       [-Dapp.steps="type:et_id=text,click:id,wait:ms,shot"]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("app.screens", "target/screens"));
        App app = App.launch(3000);
        System.out.println("Application: " + app.app.getClass().getName() + " (" + app.app.getPackageName() + ")");
        app.shot(dir);
        for (String step : System.getProperty("app.steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("click:")) app.click(arg);
            else if (step.startsWith("type:")) app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            else if (step.startsWith("wait:")) app.run(Long.parseLong(arg));
            else throw new IllegalArgumentException("unknown step " + step);
            app.run(500);
            app.shot(dir);
        }
    }
}
