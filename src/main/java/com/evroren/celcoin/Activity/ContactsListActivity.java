package com.evroren.celcoin.Activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.evroren.celcoin.Fragments.ContactDetailFragment;
import com.evroren.celcoin.R;

/**
 * Picks a phone from the device's contacts: the contacts that have a phone are listed, and the one
 * tapped opens ContactDetailFragment, which returns the chosen number in the "Telefone" extra.
 */
public class ContactsListActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener {

    private ListView contactsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        contactsList = (ListView) findViewById(R.id.lista_contatos);
        contactsList.setEmptyView(findViewById(android.R.id.empty));
        Cursor contacts = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, ContactsContract.Contacts.DISPLAY_NAME);
        contactsList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        contactsList.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            contactsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor contact = (Cursor) parent.getItemAtPosition(position);
        Uri uri = ContactsContract.Contacts.getLookupUri(id, contact.getString(1));
        contactsList.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contacts_fl_detalhe, ContactDetailFragment.newInstance(uri))
                .addToBackStack(null)
                .commit();
    }
}
