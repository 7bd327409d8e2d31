/*
 * Shows one device contact, checks its phone numbers against a remote service and returns the
 * number the user picks to the hosting activity as an activity result. onCreate reads the session
 * tokens and the user's own phone. onActivityCreated resolves the contact URI, and setContact
 * starts the contact loaders. onLoadFinished gathers the contact's numbers into phoneNumbers, then
 * starts a TransactionTask with this fragment as its callback; execute posts the formatted numbers
 * and stores the reply in response, which onSuccess turns into PhoneEntry rows shown by
 * PhoneAdapter. A row tap or the confirm button then checks the selection, sets RESULT_OK with the
 * phone, name and URI extras and finishes the activity.
 */
package com.evroren.celcoin.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.HttpRequests;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.session.CertificateLoader;
import app.session.SessionManager;

import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactDetailFragment extends Fragment implements TransactionCallback, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	private Uri contactUri;
	private LinearLayout detailsLayout;
	private TextView emptyView;
	private TextView nameView;
	private MenuItem editMenuItem;
	/**
	 * Filled by loadConfig. cfgToken must parse as an int in execute; otherwise no request is sent
	 * and response keeps its previous value, which is null on the first run.
	 */
	private String cfgToken;
	private String accessToken;
	/**
	 * Also set by loadConfig; formatPhone takes its characters 3 and 4 as the prefix.
	 */
	private String areaCode;
	/**
	 * Parsed reply stored by execute. onSuccess treats null as a failed check and calls onError.
	 */
	private JSONObject response;
	private ListView phoneList;
	private Button confirmButton;
	private PhoneAdapter adapter;
	/**
	 * Raw numbers from the device contact, added in onLoadFinished and sent by execute.
	 */
	ArrayList<String> phoneNumbers = new ArrayList<>();
	/**
	 * Rows built from the server reply. The same list instance is handed to PhoneAdapter, so
	 * adapter positions index this list directly.
	 */
	private ArrayList<PhoneEntry> phoneEntries = new ArrayList<>();
	/**
	 * Index into phoneEntries of the chosen row, or -1 when no valid row is chosen; rows with
	 * status above 1 also leave it at -1.
	 */
	private int selectedPosition = -1;
	/**
	 * The row view last tapped; tapping it again clears the selection.
	 */
	private View selectedView = null;
	private boolean hasCelcoinNumber = false;

	/**
	 * Keeps only digits and parentheses, dropping '+', spaces and dashes; for example "+55 (11)
	 * 9123-4567" becomes "55(11)91234567".
	 */
	private String stripPhoneChars(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		char[] chars = text.toCharArray();

		for(char current : chars) {
			Character character = (Character)current;
			boolean keep = Character.isDigit(character) | character.compareTo('(') == 0;
			keep = keep | character.compareTo(')') == 0;
			if (keep) {
				builder.append(character);
			}
		}

		return builder.toString();
	}

	/**
	 * Any exception here is only reported to Crashlytics, leaving the remaining fields null for
	 * execute to run into later.
	 */
	private void loadConfig() {
		SessionManager session = new SessionManager(this.getActivity());

		try {
			this.cfgToken = session.getTokensMap().get("CfgToken");
			this.accessToken = session.getTokensMap().get("CfgAccessToken");
			// Falls back to an empty string when there is no registered user.
			this.areaCode = SessionManager.getCadastroUsuario() != null ? SessionManager.getCadastroUsuario().getPhone() : "";
		} catch (NullPointerException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

	}

	/**
	 * Stores the contact URI under the same key that onActivityCreated and onSaveInstanceState
	 * use.
	 */
	public static ContactDetailFragment newInstance(Uri uri) {
		ContactDetailFragment fragment = new ContactDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("com.evroren.celcoin.EXTRA_CONTACT_URI", uri);
		fragment.setArguments(args);
		return fragment;
	}

	// Numbers without an area code get the user's own area code as prefix
	private String formatPhone(String phone) {
		// Parentheses count toward the length check. With areaCode "+5511912345678" the prefix is
		// "11", and "9123-4567" strips to "91234567" (8 characters), giving "1191234567";
		// "(11)91234567" is 12 characters and stays unchanged.
		String prefix = this.areaCode.substring(3, 5);
		phone = this.stripPhoneChars(phone);
		if (phone.length() < 10) {
			phone = prefix + phone;
		}

		return phone;
	}

	@Override
	public void onError() {
		// Shown when onSuccess finds no stored reply.
		ToastHelper.show(getActivity(), "Erro ao pegar ao verificar os telefones");
	}

	@Override
	public void execute() {
		try {
			JSONObject request = new JSONObject();
			JSONObject auth = new JSONObject();
			JSONArray phones = new JSONArray();
			// Integer.parseInt throws on a null or non-numeric token, which skips the whole
			// request.
			auth.put("Token", Integer.parseInt(this.cfgToken));
			auth.put("AccessToken", this.accessToken);

			for (String phoneNumber : phoneNumbers) {
				phones.put(this.formatPhone(phoneNumber));
			}

			request.put("AuthenticationToken", auth);
			request.put("Telefones", phones);
			CertificateLoader.reportSavedList(this.getContext());
			String responseText = HttpRequests.httpPostSimple(AppUtils.phoneCheckUrl, request.toString());
			this.response = new JSONObject(responseText);
		} catch (Exception e) {
			if (e instanceof SSLPeerUnverifiedException) {
				CertificateLoader.create(this.getContext()).refresh();
			}
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		FragmentActivity activity;
		CursorLoader loader;
		Uri dataUri;
		switch(id) {
			case 1:
				loader = new CursorLoader(this.getActivity(), this.contactUri, ContactProjection.projection, null, null, null);
				return loader;
			case 2:
				dataUri = Uri.withAppendedPath(this.contactUri, "data");
				activity = this.getActivity();
				loader = new CursorLoader(activity, dataUri, PhoneProjection.projection, "mimetype='vnd.android.cursor.item/postal-address_v2'", null, null);
				return loader;
			default:
				return null;
		}
	}

	@Override
	@SuppressLint("InlinedApi")
	public void onSuccess() {
		try {
			if (this.response == null) {
				this.onError();
				return;
			}
			Boolean success = this.response.getInt("Status") == 0;
			if (success) {
				JSONArray jsonArray = this.response.getJSONArray("Telefones");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String phone = jsonArray.getJSONObject(i).getString("Key");
						int phoneStatus = jsonArray.getJSONObject(i).getInt("Value");
						PhoneEntry entry = new PhoneEntry();
						entry.setPhone(phone);
						entry.setStatus(phoneStatus);

						if (phoneStatus == 1) {
							entry.setIconRes(R.drawable.icone_app_laranja_push);
							// This flag covers the whole list, not the row later selected. The
							// "IndSomenteCelcoin" check reads the status of the selected row.
							hasCelcoinNumber = true; // Marca que há pelo menos um número do Celcoin
						} else if (phoneStatus == 2) {
							entry.setIconRes(R.drawable.ic_warning_black_24dp);
						}
						// Rows are appended without clearing phoneEntries, so a second reply adds
						// to the rows already listed.
						phoneEntries.add(entry);
					}

					try {
						Activity activity = getActivity();
						this.adapter = new PhoneAdapter(activity, this.phoneEntries);
						this.phoneList.setAdapter(null);
						this.phoneList.setAdapter(this.adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// An empty "Telefones" array leaves the list without an adapter, so no rows
					// show.
					this.phoneList.setAdapter(null);
				}
			} else {
				String message = response.getString("Mensagem");
				ToastHelper.show(getActivity(), message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On first creation the URI comes from the arguments set by newInstance, or is null when there
	 * are none; after recreation it comes from the saved state. setContact runs after onCreateView
	 * here, which it needs because it touches emptyView and detailsLayout.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Uri uri = null;
		if (savedInstanceState == null) {
			if (this.getArguments() != null) {
				uri = (Uri)this.getArguments().getParcelable("com.evroren.celcoin.EXTRA_CONTACT_URI");
			}

			this.setContact(uri);
		} else {
			uri = (Uri)savedInstanceState.getParcelable("com.evroren.celcoin.EXTRA_CONTACT_URI");
			this.setContact(uri);
		}

	}

	/**
	 * Only reacts to the confirm button and applies the same acceptance rules as confirmSelection.
	 * This lets a row already selected, but not yet finished, be confirmed again.
	 */
	public void onClick(View v) {
		if (v == this.confirmButton) {
			TextView txtPhone;
			if (this.selectedPosition > -1) {
				SharedPreferences preferences = this.getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
				Boolean isCelcoinOnlyEnabled = preferences.getBoolean("IndSomenteCelcoin", false);

				if (isCelcoinOnlyEnabled && this.phoneEntries.get(this.selectedPosition).status != 1) {
					ToastHelper.show(this.getActivity(), "Celular não cadastrado no Celcoin.\nCertifique-se de que o telefone da sua agenda esteja cadastrado no Celcoin.");
				} else {
					// The phone text comes from the entry at selectedPosition in phoneEntries.
					String phoneNum = this.phoneEntries.get(this.selectedPosition).getPhone();
					String name = this.nameView.getText().toString();
					Intent intent = new Intent();
					intent.putExtra("Telefone", phoneNum.replace("+55", "")).putExtra("NomeContato",name).putExtra("com.evroren.celcoin.EXTRA_CONTACT_URI", contactUri);
					this.getActivity().setResult(Activity.RESULT_OK, intent);
					this.getActivity().finish();
				}
			} else {
				ToastHelper.show(this.getActivity(), "Selecione um celular válido.\nCertifique-se de que o telefone da sua agenda esteja cadastrado corretamente.");
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tokens are loaded before any loader delivers, so they are ready when execute builds the
		// request.
		this.loadConfig();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contact_detail_menu, menu);
		this.editMenuItem = menu.findItem(R.id.menu_edit_contact);
		// Visible only when a contact is set; setContact also toggles it whenever the menu item
		// already exists.
		this.editMenuItem.setVisible(this.contactUri != null);

	}

	/**
	 * A tap on the row already selected clears the selection. A tap on another row marks it and
	 * calls confirmSelection right away, so one tap on an acceptable row finishes the activity.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_detail_fragment, container, false);
		this.detailsLayout = (LinearLayout)view.findViewById(R.id.contact_details_layout);
		this.confirmButton = (Button) view.findViewById(R.id.contact_btn_confirmar);
		this.phoneList = (ListView)view.findViewById(R.id.lista_telefones);
		this.emptyView = (TextView)view.findViewById(android.R.id.empty);
		this.nameView = (TextView)view.findViewById(R.id.contact_name);
		this.nameView.setVisibility(View.VISIBLE);
		this.confirmButton.setOnClickListener(this);
		this.phoneList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View selectedView, int pos, long id) {
				if (selectedView.equals(ContactDetailFragment.this.selectedView)) {
					ContactDetailFragment.this.selectedView = null;
					ContactDetailFragment.this.selectedPosition = -1;
				} else {
					ImageView txtTipoTelefone;
					txtTipoTelefone = (ImageView)selectedView.findViewById(R.id.txt_tipoTelefone);
					selectedView.setSelected(true);
					// Rows with status 2 or above cannot be chosen: selectedPosition becomes -1,
					// and confirmSelection then shows the "Selecione um celular válido" toast.
					if (ContactDetailFragment.this.phoneEntries.get(pos).status > 1) {
						ContactDetailFragment.this.selectedPosition = -1;
					} else {
						ContactDetailFragment.this.selectedPosition = pos;
					}

					ContactDetailFragment.this.selectedView = selectedView;
					ContactDetailFragment.this.confirmSelection();
				}

			}
		});
		return view;
	}

	/**
	 * super.onDestroy runs in finally, so it is called even if the cleanup throws; any such
	 * exception is reported with its message.
	 */
	public void onDestroy() {
		try {
			this.detailsLayout = null;
			this.emptyView = null;
			this.nameView = null;
			this.editMenuItem = null;
			this.cfgToken = null;
			this.accessToken = null;
			this.areaCode = null;
			this.response = null;
			this.phoneList = null;
			this.confirmButton = null;
			if (this.phoneNumbers != null) {
				this.phoneNumbers.clear();
			}

			this.phoneNumbers = null;
			this.adapter = null;
			if (this.phoneEntries != null) {
				this.phoneEntries.clear();
			}

			this.phoneEntries = null;
			this.selectedView = null;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			String message = "";
			if (e.getMessage() != null) {
				message = e.getMessage();
			}

			FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + message);
		} finally {
			super.onDestroy();
		}

	}

	@Override
	public void onTaskStart() {

	}

	@Override
	public void closeProgress() {

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the system contact editor for the current contact, with the extra asking it to
		// return once the save is complete.
		if (item.getItemId() == R.id.menu_edit_contact) {
			Intent intent = new Intent("android.intent.action.EDIT", contactUri);
			intent.putExtra("finishActivityOnSaveCompleted", true);
			startActivity(intent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Saves the URI under the key that onActivityCreated reads back.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("com.evroren.celcoin.EXTRA_CONTACT_URI", this.contactUri);
	}
	/**
	 * Shows a toast when selectedPosition is -1, or when the "IndSomenteCelcoin" preference is on
	 * and the row's status is not 1. Otherwise it returns the server's phone text with "+55"
	 * removed (so "+5511912345678" becomes "11912345678"), the shown name and the URI as
	 * RESULT_OK, then finishes the host activity.
	 */
	public void confirmSelection() {
		if (selectedPosition > -1) {
			SharedPreferences preferences = getActivity().getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
			Boolean isCelcoinOnlyEnabled = preferences.getBoolean("IndSomenteCelcoin", false);

			if (isCelcoinOnlyEnabled && phoneEntries.get(selectedPosition).status != 1) {
				ToastHelper.show(getActivity(), "Celular não cadastrado no Celcoin.\nCertifique-se de que o telefone da sua agenda esteja cadastrado no Celcoin.");
			} else {
				String phoneNum = phoneEntries.get(selectedPosition).getPhone();
				String name = nameView.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("Telefone", phoneNum.replace("+55", "")).putExtra("NomeContato",name).putExtra("com.evroren.celcoin.EXTRA_CONTACT_URI", contactUri);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		} else {
			ToastHelper.show(getActivity(), "Selecione um celular válido.\nCertifique-se de que o telefone da sua agenda esteja cadastrado corretamente.");
		}
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (this.contactUri != null) {
			switch(loader.getId()) {
				case 1:
					if (cursor.moveToFirst()) {
						String name = cursor.getString(1);
						this.nameView.setText(name);
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						String has_phone = cursor.getString(cursor.getColumnIndex("has_phone_number"));
						// Only contacts with has_phone_number above 0 are queried; for the others
						// no request is sent and the list stays empty.
						if (Integer.parseInt(has_phone) > 0) {
							System.out.println("name : " + name + ", ID : " + id);
							// Reads every Phone row for this contact id, taking the number from
							// data1. This cursor is closed below, while the loader's own cursor
							// stays with the loader.
							Cursor pCur = this.getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);

							while(pCur.moveToNext()) {
								String phoneNo = pCur.getString(pCur.getColumnIndex("data1"));
								System.out.println("phone" + phoneNo);
								// Numbers accumulate in phoneNumbers. execute sends every
								// collected entry, formatted, in "Telefones".
								this.phoneNumbers.add(phoneNo);
							}

							pCur.close();
							View layout = this.getLayoutInflater().inflate(R.layout.progress_popup, null);
							(new TransactionTask(this, this.getActivity(), layout)).execute(new Void[0]);
						}
					}
				case 2:
				default:
					return;
			}
		}
	}

	/**
	 * On legacy API levels the URI is used as given; otherwise lookupContact resolves it to the
	 * contact's current content URI. The branch below tests the passed uri, not the resolved one.
	 */
	public void setContact(Uri uri) {
		if (AppUtils.isLegacyApi()) {
			this.contactUri = uri;
		} else {
			this.contactUri = ContactsContract.Contacts.lookupContact(this.getActivity().getContentResolver(), uri);
		}

		if (uri != null) {
			this.emptyView.setVisibility(View.GONE);
			if (null != this.editMenuItem) {
				this.editMenuItem.setVisible(true);
			}

			// initLoader reuses an existing loader with the same id instead of creating a second
			// one.
			this.getLoaderManager().initLoader(1, null, this);
			this.getLoaderManager().initLoader(2, null, this);
		} else {
			this.emptyView.setVisibility(View.VISIBLE);
			this.detailsLayout.removeAllViews();
			if (this.nameView != null) {
				this.nameView.setText("");
			}

			if (null != this.editMenuItem) {
				this.editMenuItem.setVisible(false);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Holds one phone row from the server response. status follows the server values used in
	 * onSuccess.
	 */
	protected class PhoneEntry {
		/**
		 * Drawable id set by onSuccess; it stays 0 for statuses other than 1 and 2.
		 */
		int iconRes;
		String phone;
		/**
		 * Read directly by the fragment: 1 is required when "IndSomenteCelcoin" is on, and values
		 * above 1 cannot be selected.
		 */
		int status;

		public int getIconRes() {
			return this.iconRes;
		}

		public String getPhone() {
			return this.phone;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	/**
	 * Lists the fragment's own phoneEntries list with the contact_phone layout, so its positions
	 * match selectedPosition.
	 */
	public class PhoneAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater;
		private ArrayList<ContactDetailFragment.PhoneEntry> phoneEntries;
		private PhoneAdapter.ViewHolder holder;

		/**
		 * The context must be an Activity because of the cast.
		 */
		public PhoneAdapter(Context context, ArrayList<ContactDetailFragment.PhoneEntry> entries) {
			this.activity = (Activity)context;
			this.phoneEntries = entries;
			this.inflater = LayoutInflater.from(this.activity);
		}

		public int getCount() {
			return this.phoneEntries.size();
		}

		public Object getItem(int position) {
			return this.phoneEntries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({"DefaultLocale", "InflateParams"})
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.contact_phone, null);
				this.holder = new PhoneAdapter.ViewHolder();
				this.holder.phoneText = (TextView)convertView.findViewById(R.id.txt_telefone);
				this.holder.typeIcon = (ImageView)convertView.findViewById(R.id.txt_tipoTelefone);
				convertView.setTag(this.holder);
			} else {
				this.holder = (PhoneAdapter.ViewHolder)convertView.getTag();
			}

			this.holder.phoneText.setText(((ContactDetailFragment.PhoneEntry)this.phoneEntries.get(position)).getPhone());
			// The icon is set as a background, so an iconRes of 0 removes it.
			this.holder.typeIcon.setBackgroundResource(this.phoneEntries.get(position).getIconRes());
			return convertView;
		}

		private class ViewHolder {
			public TextView phoneText;
			public ImageView typeIcon;


			private ViewHolder() {
			}
		}
	}

	/**
	 * Columns for loader 2.
	 */
	public interface PhoneProjection {
		String[] projection = new String[]{"_id", "data1", "data2", "data3"};
	}

	public interface ContactProjection {
		@SuppressLint("InlinedApi")
		String[] projection = buildProjection();

		/**
		 * Builds the loader 1 columns; onLoadFinished reads index 1 as the name and the other two
		 * columns by name through getColumnIndex.
		 */
		static String[] buildProjection() {
			String[] columns = new String[3];
			columns[0] = "_id";
			columns[1] = AppUtils.isLegacyApi() ? "display_name" : "display_name";
			columns[2] = "has_phone_number";
			return columns;
		}
	}
}
