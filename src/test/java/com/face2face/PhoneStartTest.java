package com.face2face;

import static org.junit.Assert.assertEquals;

import com.renbenix.plugin.substitute.base.FirstUseFragment;
import com.renbenix.plugin.substitute.fragment.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE)
public class PhoneStartTest {
    @Test
    public void firstStartShowsTheGuideThenLogin() {
        App app = App.launch(3000);
        assertEquals(FirstUseFragment.class.getName(), app.fragmentTag());
        app.click("tv_first_use_startnow");
        assertEquals(LoginFragment.class.getName(), app.fragmentTag());
        app.top().finish();
        // started again, the phone goes straight to its login
        assertEquals(LoginFragment.class.getName(), App.launch(3000).fragmentTag());
    }
}
