package com.face2face;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * The phone's address book, as Android's contacts provider serves it (contacts by id, their phone numbers by
 * contact id), and the contact a person picks in the contacts app ({@link App} answers a contacts pick with it).
 */
public class AddressBook extends ContentProvider {
    private static final List<String[]> contacts = new ArrayList<>();
    /** The contact the person picks next. */
    static Uri chosen;

    /** Adds a contact with its numbers; the person will pick it. */
    static void add(String name, String... numbers) {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        String[] c = new String[numbers.length + 1];
        c[0] = name;
        System.arraycopy(numbers, 0, c, 1, numbers.length);
        contacts.add(c);
        chosen = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contacts.size()));
    }

    static boolean picks(android.content.Intent intent) {
        return intent.getData() != null && ContactsContract.AUTHORITY.equals(intent.getData().getAuthority());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            MatrixCursor numbers = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            String[] c = contacts.get(Integer.parseInt(args[0]) - 1);
            for (int i = 1; i < c.length; i++) numbers.addRow(new Object[] {c[i]});
            return numbers;
        }
        MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
        long id = Long.parseLong(uri.getLastPathSegment());
        contact.addRow(new Object[] {id, contacts.get((int) id - 1)[0]});
        return contact;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
