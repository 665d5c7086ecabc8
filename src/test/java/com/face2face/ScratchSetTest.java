package com.face2face;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.DEVICE, oem = ":nodisturb:medication:screentrun:screensaver:sosbtn:onebutton:")
public class ScratchSetTest {
    @Test
    public void walk() throws Exception {
        App app = App.launch(3000);
        String[] rows = System.getProperty("rows", "").split(",");
        for (String r : rows) {
            if (r.isEmpty()) continue;
            try {
                Thread.sleep(520); app.click("iv_subcontact_set");
                app.run(700);
                Thread.sleep(520); app.click(r);
                app.run(500);
                System.out.println("=== " + r + " -> " + app.fragmentTag() + "\n" + app.texts());
                app.shot(new java.io.File("target/screens-set"));
            } catch (Throwable t) {
                System.out.println("=== " + r + " FAILED " + t);
                t.printStackTrace(System.out);
            }
            try {
                com.renbenix.base.FragmentController.getInstance().getClass().getMethod("popToContact").invoke(com.renbenix.base.FragmentController.getInstance());
                app.run(700);
            } catch (Throwable t) {
                System.out.println("popToContact " + t);
            }
        }
    }
}
