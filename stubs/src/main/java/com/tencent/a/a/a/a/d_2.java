package com.tencent.a.a.a.a;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Stand-in for one of the Tencent SDK's record stores (outside code, absent): a file in the app's storage. */
final class d_2 extends f_2 {
    d_2(Context context) {
        super(context);
    }

    private File file() {
        return new File(a_3.getFilesDir(), "tencent_data");
    }

    @Override
    protected void a(String str) {
        try {
            Files.write(file().toPath(), str.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean a() {
        return true;
    }

    @Override
    protected String b() {
        try {
            return file().exists() ? new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
