/*
 * Holds the content URI of the info table that InfoQuery reads.
 */
package com.renbenix.plugin.substitute.desktop.info;

import android.net.Uri;
import android.provider.BaseColumns;

public class InfoColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.qm.desktop.provider/info");

}
