/*
 * Proxy activity for the dynamic-load plugin framework that fills in the plugin package before
 * delegating to DLProxyActivity, and adds NFC tag reading. A package in the intent is stored in
 * the application; when absent, the stored one is put into the intent. On resume it enables
 * foreground dispatch for MifareClassic and NfcA tags. A tag delivered to onNewIntent has its ID
 * hex-encoded and sent as a message to the handler stored under "NFCHandler" in the host global
 * map.
 */
package com.renbenix.obtenix.ui.substitute;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.obtenix.MyApplication;
import com.ryg.dynamicload.DLProxyActivity;

public class SafeDLProxyActivity extends DLProxyActivity {

    /**
     * Hex digits indexed by a 4-bit value, used by toHexString.
     */
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("main", "SafeDLProxyActivity onCreate");
        // With no SubstituteStart context the activity closes right after super.onCreate; the
        // class extra is blanked first so the proxy creates no plugin screen.
        if (SubstituteStart.mContext == null) {
            getIntent().putExtra("extra.class", "");
            super.onCreate(savedInstanceState);
            this.finish();
            return;
        }
        Intent intent = getIntent();
        // Keeps the plugin package consistent both ways: an explicit extra updates the
        // application's stored name, and a missing one is filled from it before the superclass
        // reads the intent.
        if (intent.getStringExtra("extra.package") == null) {
            intent.putExtra("extra.package", MyApplication.application.getPluginPakageName());
        } else {
            MyApplication.application.setPluginPakageName(intent.getStringExtra("extra.package"));
        }
        super.onCreate(savedInstanceState);
        Log.d("main", "SafeDLProxyActivity onCreate end");
        // NFC setup runs only on this path; after the early-finish path nfcAdapter stays null.
        initNFC();
    }

    private void initNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The pending intent targets this activity with SINGLE_TOP, so tag intents reach
        // onNewIntent of the running instance.
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SafeDLProxyActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        techDetected.addCategory("*/*");
        mFilters = new IntentFilter[]{techDetected,};
        mTechLists = new String[][]{new String[]{MifareClassic.class.getName()}, new String[]{NfcA.class.getName()},};
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dispatch is enabled on each resume; any exception, including a null adapter, is
        // swallowed.
        try {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, mFilters, mTechLists);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String nfcInfo = processIntent(intent);
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler");
        // processIntent returns "" when there is no tag ID, so a message is sent only for a
        // non-empty ID and only when a handler is registered.
        if (!nfcInfo.equals("") && obj != null) {
            Message message = new Message();
            message.what = 11014;
            message.obj = nfcInfo;
            ((Handler) obj).sendMessage(message);
        }

    }

    private String processIntent(Intent intent) {
        // Reads the tag ID bytes from EXTRA_ID; a null intent or a missing ID yields "".
        if (intent == null) return "";
        byte[] payload = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (payload != null) {
            String nfcId = toHexString(payload, 0, payload.length);
            if (nfcId != null && !nfcId.equals("")) return nfcId;
        }
        return "";
    }

    /**
     * Emits two uppercase hex digits per byte, high nibble first, and the & 0x0F keeps negative
     * bytes in range. For example, 58 gives "3A", and -1 shifts to -1, is masked to 15 and gives
     * "FF"; a length of 0 gives "".
     */
    public static String toHexString(byte[] buf, int offset, int length) {
        char[] buffer = new char[length * 2];

        int bufferIndex = 0;
        for (int i = offset; i < offset + length; i++) {
            byte b = buf[i];
            buffer[bufferIndex++] = HEX[(b >> 4) & 0x0F];
            buffer[bufferIndex++] = HEX[b & 0x0F];
        }
        return new String(buffer);
    }
}
