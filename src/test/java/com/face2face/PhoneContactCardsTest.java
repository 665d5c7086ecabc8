package com.face2face;

import static org.junit.Assert.assertTrue;

import com.renbenix.common.bean.RelationInfo;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugin.substitute.fragment.OneCardFragment;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The older phone home (the oldapp build, here as face2face): friends as cards or as a list, a friend's own card, the "more" menu. */
@RunWith(AppTestRunner.class)
@AppTestRunner.Variant(pkg = AppTestRunner.PHONE, oem = ":face2face:oldapp:")
public class PhoneContactCardsTest {
    @Test
    public void aFriendShowsAsACardThenInTheListWhichOpensHisCard() throws Exception {
        App app = App.launch(3000);
        Outside.register("13830000001", "pw1");
        Outside.register("13830000002", "pw2");
        Outside.Peer dan = new Outside.Peer("13830000002", "pw2"), me = new Outside.Peer("13830000001", "pw1");
        dan.me.setUser_name("Dan");
        dan.http.post("/app/user/update", "userinfo", dan.me);
        // Dan asks, the account accepts (on another phone)
        RelationInfo ask = new RelationInfo(), accept = new RelationInfo();
        ask.setFriend_id(me.me.getId());
        dan.http.post("/app/relation/addfriend", "relationinfo", ask);
        accept.setFriend_id(dan.me.getId());
        me.http.post("/app/relation/addfriend", "relationinfo", accept);
        me.close();

        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(com.renbenix.plugin.substitute.fragment.LoginFragment.class.getName()), 5000));
        app.type("et_login_tel", "13830000001").type("et_login_passwd", "pw1").click("tv_login_confirm");
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(ContactFragment.class.getName()) && app.texts().contains("Dan"), 5000));
        PhoneRemoteTest.pause();
        app.click("tv_more");
        // the menu's first entry: show as a list
        android.widget.ListView more = (android.widget.ListView) app.view("lv_master_more");
        more.performItemClick(more.getChildAt(0), 0, 0);
        app.run(200);
        // face2face has no demo call: the third entry calls customer service (none is online)
        app.click("tv_more");
        more.performItemClick(more.getChildAt(2), 2, 0);
        assertTrue(app.texts(), app.until(() -> app.texts().contains("No customer service online"), 3000));
        PhoneRemoteTest.row(app, "lv_contact", 0);
        assertTrue(app.texts(), app.until(() -> app.fragmentTag().equals(OneCardFragment.class.getName()) && app.texts().contains("Dan"), 3000));
        dan.close();
    }
}
