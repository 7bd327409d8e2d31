/*
 * Lists stores near the user and lets them search by term. On creation it binds the views, takes
 * coordinates from the device's last known location or from a fallback picked by the registered
 * phone number, reverse-geocodes them into an address line, and starts a store search. Every
 * search runs a TransactionTask with the shared taskCallback: its execute step calls fetchStores,
 * which stores the parsed reply in the response field, and onSuccess reads that field to rebuild
 * the stores list and a new StoreAdapter. The fields latitude, longitude, hasLocation, address and
 * city are written by the location steps and read by the request, the address text and each list
 * row. Tapping a row opens the next purchase screen with the store's data as intent extras.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.ImageLoader;

import app.network.HttpRequests;
import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.DialogHelper;
import app.session.CertificateLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the search button and the location layout, and its
 * own item listener for the store list; initViews registers all three.
 */
public class Comprar1Activity extends BaseToolbarActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private EditText searchField;
	private ImageButton searchButton;
	private TextView noStoresText;
	private TextView noStoresDetailText;
	private ListView storeList;
	private TextView addressText;
	private TextView updateLocationText;
	private RelativeLayout locationLayout;
	/**
	 * This same list object is handed to each StoreAdapter, so clearing or filling it here also
	 * changes the data the adapter shows.
	 */
	private ArrayList<Store> stores;
	private StoreAdapter storeAdapter;
	private ProgressDialog progressDialog;
	private TransactionCallback taskCallback;
	/**
	 * -1 marks a coordinate as not yet known, and findLastLocation checks for it. When neither
	 * location permission is granted, no fallback is applied, so the request can still carry these
	 * values.
	 */
	private double latitude = -1;
	private double longitude = -1;
	private boolean hasLocation;
	/**
	 * Filled by fetchStores during the task's work step and read by onSuccess afterwards.
	 */
	private JSONObject response = null;
	private String address;
	private String city;
	/**
	 * Read from shared preferences in bindViews and may be null when the preference is missing;
	 * useDefaultLocation parses two digits out of it.
	 */
	private String phoneNumber;
	ImageLoader imageLoader;

	private void initViews() {
		// One callback instance serves every store search: the initial one, the keyboard action,
		// the search button and the location layout.
		taskCallback = new TransactionCallback() {

			@Override
			public void onSuccess() {
				try {
					if (response != null) {
						int status = response.getInt("Status");
						// A Status of 0 means the reply holds a Lojas array; any other value is
						// shown as an error built from Mensagem and an optional ErroId.
						boolean cod = status == 0 ? true : false;
						if (cod) {
							stores.clear();
							JSONArray ja = response.getJSONArray("Lojas");
							if (ja.length() > 0) {
								// Walking backwards while inserting at index 0 keeps the server's
								// order. With stores A, B, C, the loop adds C, then puts B in
								// front of it, then A, giving A, B, C.
								for (int i = ja.length() - 1; i >= 0; i--) {
									JSONObject j = ja.getJSONObject(i);
									JSONObject jo = j.getJSONObject("Location");
									Store store = new Store();
									store.setCodigoLoja(j.getString("CodigoLoja"));
									store.setDistancia(jo.getInt("DistanciaKM"));
									store.setEndereco(jo.getString("Endereco"));
									store.setLatitude(jo.getString("Latitude"));
									store.setLongitude(jo.getString("Longitude"));
									store.setLojaId(j.getInt("LojaId"));
									store.setNomeEmpresa(j.getString("NomeEmpresa"));
									store.setNomeLoja(j.getString("NomeLoja"));
									store.setUrlLogo(j.getString("UrlLogo"));
									stores.add(0, store);
								}
								setNoStoresVisibility(View.INVISIBLE);
								try {
									storeAdapter = new StoreAdapter(Comprar1Activity.this, stores);
									// Detaching the old adapter first makes the list drop its
									// previous rows before the new adapter over the refilled list
									// is attached.
									storeList.setAdapter(null);
									storeList.setAdapter(storeAdapter);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// An empty Lojas array leaves the list with no adapter and shows
								// both empty-state texts; stores was already cleared above.
								storeList.setAdapter(null);
								setNoStoresVisibility(View.VISIBLE);
							}
						} else {
							String mens = response.getString("Mensagem");
							// ErroId is optional in the reply, and -1 is passed to the dialog
							// helper when it is absent.
							int id = response.has("ErroId") ? response.getInt("ErroId") : -1;
							DialogHelper.showErrorWithIcon(Comprar1Activity.this, status, mens, id);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTaskStart() {
				// The modal dialog cannot be dismissed by the back key or an outside touch, so
				// only closeProgress removes it.
				progressDialog = ProgressDialog.show(Comprar1Activity.this, "", "Aguarde...");
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
			}

			private void setNoStoresVisibility(int visibility) {
				noStoresText.setVisibility(visibility);
				noStoresDetailText.setVisibility(visibility);
			}

			@Override
			public void execute() {
				fetchStores();
			}

			@Override
			public void onError() {
				// On failure the empty-state texts are shown, but the current adapter is left in
				// place, so earlier rows may stay visible underneath.
				setNoStoresVisibility(View.VISIBLE);
				ToastHelper.showToast(Comprar1Activity.this, "Erro ao efetuar consulta de lojas");
			}

			@Override
			public void closeProgress() {
				progressDialog.dismiss();
			}
		};

		searchButton.setOnClickListener(this);
		storeList.setOnItemClickListener(this);
		locationLayout.setOnClickListener(this);

		imageLoader = new ImageLoader(Comprar1Activity.this);

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds tighter than ||, so either a non-null Enter key event or the IME Done
				// action starts a search. Returning false lets the editor's default handling still
				// run.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
					new TransactionTask(taskCallback).execute();
				}
				return false;
			}
		});
		
		// The location is read once at startup. updateLocationText is shown when no real device
		// location was found, so the user can tap the location layout to retry.
		if (findLastLocation()) {
			updateLocationText.setVisibility(View.GONE);
			hasLocation = true;
		} else {
			updateLocationText.setVisibility(View.VISIBLE);
			hasLocation = false;
		}
		// Geocoding runs even on fallback coordinates, but updateAddressText shows the result only
		// when hasLocation is true.
		resolveAddress();
		updateAddressText();
		// The first search runs straight away with the current coordinates and whatever text the
		// search field holds.
		new TransactionTask(taskCallback).execute();
	}

	private void bindViews() {
		searchButton = (ImageButton) findViewById(R.id.comprar_1_btn_busca);
		searchField = (EditText) findViewById(R.id.comprar_1_edt_busca);
		noStoresText = (TextView) findViewById(R.id.comprar_1_txt_no_lojas);
		noStoresDetailText = (TextView) findViewById(R.id.comprar_1_txt_no_lojas_detalhes);
		storeList = (ListView) findViewById(R.id.comprar_1_lst_lojas);
		addressText = (TextView) findViewById(R.id.comprar_1_txt_endereco);
		updateLocationText = (TextView) findViewById(R.id.comprar_1_txt_atualizar);
		locationLayout = (RelativeLayout) findViewById(R.id.comprar_1_rl_location);
		phoneNumber = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).getString("CfgTelefoneCadastro", null);
	}

	private void refreshLocation() {
		// A one-off callback with its own progress dialog. The located flag carries the outcome of
		// the work step to onSuccess, which updates the hint and the address text.
		new TransactionTask(new TransactionCallback() {
			private ProgressDialog progress;
			private boolean located;
			
			@Override
			public void onSuccess() {
				if (located) {
					updateLocationText.setVisibility(View.GONE);
				} else {
					updateLocationText.setVisibility(View.VISIBLE);
				}
				updateAddressText();
			}

			@Override
			public void onTaskStart() {
				progress = ProgressDialog.show(Comprar1Activity.this, "", "Aguarde...");
			}

			@Override
			public void execute() {
				// This runs in the task's work step, so hasLocation and the coordinates change
				// before onSuccess refreshes the texts.
				hasLocation = located = findLastLocation();
				resolveAddress();
			}

			@Override
			public void onError() {
				ToastHelper.showToast(Comprar1Activity.this, "Erro ao atualizar localização");
			}

			@Override
			public void closeProgress() {
				progress.dismiss();
			}
		}).execute();
	}

	/**
	 * The request body holds AuthenticationToken (Token parsed as an int from CfgToken, plus
	 * AccessToken), TermoBusca from the search field, and UserLatitude and UserLongitude. Any
	 * failure, including a non-numeric token, is rethrown unchecked so it leaves this method
	 * instead of being swallowed.
	 */
	private void fetchStores() {
		try {
			JSONObject auth = new JSONObject();
			JSONObject request = new JSONObject();
			String token = getConfig().get("CfgToken");
			String accessToken = getConfig().get("CfgAccessToken");
			auth.put("Token", Integer.parseInt(token));
			auth.put("AccessToken", accessToken);
			request.put("AuthenticationToken", auth);
			request.put("TermoBusca", searchField.getText().toString());
			request.put("UserLatitude", latitude);
			request.put("UserLongitude", longitude);
			CertificateLoader.reportSavedList(this);
			// The local response string shadows the field, which is why the parsed object is
			// assigned through this.response.
			String response = HttpRequests.httpPostSimple(AppUtils.baseUrl, request.toString());
			this.response = new JSONObject(response);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes only the first geocoder match and stores its first address line and locality in the
	 * shared fields. Any exception, such as an empty result list, is printed and gives false,
	 * leaving address and city unchanged.
	 */
	private boolean resolveAddress() {
		try {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			address = addresses.get(0).getAddressLine(0);
			city = addresses.get(0).getLocality();
			String state = addresses.get(0).getAdminArea();
			String country = addresses.get(0).getCountryName();
			String postalCode = addresses.get(0).getPostalCode();
			String knownName = addresses.get(0).getFeatureName();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void updateAddressText() {
		if (hasLocation) {
			// For example, it produces "Próximo: " followed by the address line, a comma and the
			// city.
			addressText.setText("Próximo: " + address + ", " + city);
		} else {
			addressText.setText("Não foi possível pegar a localização");
		}
	}

	private boolean canSearch() {
		return true;
	}

	/**
	 * Returns true only when a permission is granted and the best enabled provider has a last
	 * known fix whose coordinates are not -1. A null fix, a -1 coordinate or an exception applies
	 * the phone-based fallback and returns false. With neither permission granted, it returns
	 * false and leaves the coordinates unchanged.
	 */
	private boolean findLastLocation() {
		try {
			LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String provider = locationManager.getBestProvider(criteria, true);
			if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& androidx.core.content.ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			Location location = locationManager.getLastKnownLocation(provider);
			if (location == null) {
				useDefaultLocation();
				return false;
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			if (latitude == -1 || longitude == -1) {
				useDefaultLocation();
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.e("Comprar1", e.getMessage());
			useDefaultLocation();
			return false;
		}
	}

	// Fallback coordinates chosen by the area code of the registered phone number
	private void useDefaultLocation() {
		// substring(3, 5) takes the characters at indexes 3 and 4. If they are "21", parseInt
		// gives 21 and case 21's coordinates are used. A value shorter than five characters, a
		// null value or non-digit characters make this line throw.
		switch (Integer.parseInt(phoneNumber.substring(3, 5))) {
		case 11:
			latitude = -23.550923;
			longitude = -46.618645;
			break;
		case 12:
			latitude = -23.218852;
			longitude = -45.894598;
			break;
		case 13:
			latitude = -23.957835;
			longitude = -46.316668;
			break;
		case 14:
			latitude = -22.314222;
			longitude = -49.061710;
			break;
		case 15:
			latitude = -23.502753;
			longitude = -47.452623;
			break;
		case 16:
			latitude = -21.156421;
			longitude = -47.807736;
			break;
		case 17:
			latitude = -20.812803;
			longitude = -49.369309;
			break;
		case 18:
			latitude = -22.120055;
			longitude = -51.392241;
			break;
		case 19:
			latitude = -22.914566;
			longitude = -47.057484;
			break;
		case 21:
			latitude = -22.910917;
			longitude = -43.190842;
			break;
		case 22:
			latitude = -21.762461;
			longitude = -41.318682;
			break;
		case 24:
			latitude = -22.507752;
			longitude = -44.088124;
			break;
		case 27:
			latitude = -20.297729;
			longitude = -40.297062;
			break;
		case 28:
			latitude = -20.844358;
			longitude = -41.125897;
			break;
		case 31:
			latitude = -19.920470;
			longitude = -43.930405;
			break;
		case 32:
			latitude = -21.761107;
			longitude = -43.351965;
			break;
		case 33:
			latitude = -18.855452;
			longitude = -41.954274;
			break;
		case 34:
			latitude = -18.914764;
			longitude = -48.276268;
			break;
		case 35:
			latitude = -21.786113;
			longitude = -46.571926;
			break;
		case 37:
			latitude = -20.144600;
			longitude = -44.900973;
			break;
		case 38:
			latitude = -16.728585;
			longitude = -43.854516;
			break;
		case 41:
			latitude = -25.422890;
			longitude = -49.258213;
			break;
		case 42:
			latitude = -25.099846;
			longitude = -50.159697;
			break;
		case 43:
			latitude = -23.302204;
			longitude = -51.172675;
			break;
		case 44:
			latitude = -23.421930;
			longitude = -51.928723;
			break;
		case 45:
			latitude = -24.957701;
			longitude = -53.460679;
			break;
		case 46:
			latitude = -26.078565;
			longitude = -53.051738;
			break;
		case 47:
			latitude = -26.304720;
			longitude = -48.843213;
			break;
		case 48:
			latitude = -27.596590;
			longitude = -48.544623;
			break;
		case 49:
			latitude = -27.101551;
			longitude = -52.612157;
			break;
		case 51:
			latitude = -30.037267;
			longitude = -51.220850;
			break;
		case 53:
			latitude = -31.764596;
			longitude = -52.335652;
			break;
		case 54:
			latitude = -29.163260;
			longitude = -51.183709;
			break;
		case 55:
			latitude = -29.689966;
			longitude = -53.832659;
			break;
		case 61:
			latitude = -15.794197;
			longitude = -47.881118;
			break;
		case 62:
			latitude = -16.687878;
			longitude = -49.261780;
			break;
		case 63:
			latitude = -10.864739;
			longitude = -48.438794;
			break;
		case 64:
			latitude = -17.792894;
			longitude = -50.921400;
			break;
		case 65:
			latitude = -15.602669;
			longitude = -56.093992;
			break;
		case 66:
			latitude = -15.602669;
			longitude = -56.093992;
			break;
		case 67:
			latitude = -20.471129;
			longitude = -54.601888;
			break;
		case 68:
			latitude = -9.975003;
			longitude = -67.835217;
			break;
		case 69:
			latitude = -8.761466;
			longitude = -63.896792;
			break;
		case 71:
			latitude = -12.970219;
			longitude = -38.492592;
			break;
		case 73:
			latitude = -14.788874;
			longitude = -39.277788;
			break;
		case 74:
			latitude = -9.429885;
			longitude = -40.503027;
			break;
		case 75:
			latitude = -12.258673;
			longitude = -38.969658;
			break;
		case 77:
			latitude = -14.864477;
			longitude = -40.846754;
			break;
		case 79:
			latitude = -10.948487;
			longitude = -37.088362;
			break;
		case 81:
			latitude = -8.058347;
			longitude = -34.886483;
			break;
		case 82:
			latitude = -9.650648;
			longitude = -35.701098;
			break;
		case 83:
			latitude = -7.120207;
			longitude = -34.836306;
			break;
		case 84:
			latitude = -5.779937;
			longitude = -35.203362;
			break;
		case 85:
			latitude = -3.731596;
			longitude = -38.518458;
			break;
		case 86:
			latitude = -5.085912;
			longitude = -42.793239;
			break;
		case 87:
			latitude = -9.389803;
			longitude = -40.504384;
			break;
		case 88:
			latitude = -7.230304;
			longitude = -39.315179;
			break;
		case 89:
			latitude = -6.776861;
			longitude = -43.022564;
			break;
		case 91:
			latitude = -1.452193;
			longitude = -48.494812;
			break;
		case 92:
			latitude = -3.126009;
			longitude = -59.997863;
			break;
		case 93:
			latitude = -2.450304;
			longitude = -54.701690;
			break;
		case 94:
			latitude = -5.381804;
			longitude = -49.129848;
			break;
		case 95:
			latitude = 2.822458;
			longitude = -60.679395;
			break;
		case 96:
			latitude = 0.032764;
			longitude = -51.068022;
			break;
		case 97:
			latitude = -4.564986;
			longitude = -64.095744;
			break;
		case 98:
			latitude = -2.539196;
			longitude = -44.274258;
			break;
		case 99:
			latitude = -5.521761;
			longitude = -47.472947;
			break;
		// Any two-digit value without a case falls back to the same coordinates as case 11.
		default:
			latitude = -23.550923;
			longitude = -46.618645;
			break;
		}
	}

	/**
	 * Holds the store data used by the list rows and by the extras passed to the next screen; the
	 * distance is an integer count of kilometres.
	 */
	protected class Store {

		int distancia;
		String endereco;
		int lojaId;
		String nomeLoja;
		String urlLogo;
		String codigoLoja;

		public String getCodigoLoja() {
			return codigoLoja;
		}

		public int getDistancia() {
			return distancia;
		}

		public String getEndereco() {
			return endereco;
		}

		public int getLojaId() {
			return lojaId;
		}

		public String getNomeLoja() {
			return nomeLoja;
		}

		public String getUrlLogo() {
			return urlLogo;
		}

		public void setCodigoLoja(String codigoLoja) {
			this.codigoLoja = codigoLoja;
		}

		public void setDistancia(int distancia) {
			this.distancia = distancia;
		}

		public void setEndereco(String endereco) {
			this.endereco = endereco;
		}

		public void setLatitude(String latitude) {
		}

		public void setLojaId(int lojaId) {
			this.lojaId = lojaId;
		}

		public void setLongitude(String longitude) {
		}

		public void setNomeEmpresa(String nomeEmpresa) {
		}

		public void setNomeLoja(String nomeLoja) {
			this.nomeLoja = nomeLoja;
		}

		public void setUrlLogo(String urlLogo) {
			this.urlLogo = urlLogo;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adapts the shared stores list to rows. Each row also reads the activity's hasLocation flag
	 * and its imageLoader.
	 */
	public class StoreAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<Store> stores;
		private LayoutInflater inflater;
		private ViewHolder holder;

		public StoreAdapter(Activity activity, ArrayList<Store> stores) {
			this.activity = activity;
			this.stores = stores;
			inflater = LayoutInflater.from(activity);
		}

		private class ViewHolder {
			public ImageView imageView;
			public ProgressBar progressBar;
			RelativeLayout itemLayout;
			public TextView nameText;
			public TextView addressText;
			public TextView distanceText;

		}

		@Override
		public int getCount() {
			return stores.size();
		}

		@Override
		public Store getItem(int item) {
			return stores.get(item);
		}

		@Override
		public long getItemId(int item) {
			// The row position itself serves as the item id.
			return item;
		}

		@Override
		@SuppressLint({ "DefaultLocale", "InflateParams" })
		public View getView(int position, View convert, ViewGroup parent) {
			View vi = convert;
			// A new row view is inflated only when there is no recycled one. Its child views are
			// cached in a ViewHolder kept as the view's tag, so reused rows skip the findViewById
			// lookups.
			if (convert == null) {
				vi = inflater.inflate(R.layout.comprar_1_loja_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) vi.findViewById(R.id.comprar_1_loja_item_txt_nome);
				holder.addressText = (TextView) vi.findViewById(R.id.comprar_1_loja_item_txt_endereco);
				holder.distanceText = (TextView) vi.findViewById(R.id.comprar_1_loja_item_txt_distancia);
				holder.imageView = (ImageView) vi.findViewById(R.id.comprar_1_loja_item_img);
				holder.progressBar = (ProgressBar) vi.findViewById(R.id.comprar_1_loja_item_pb_progresso);
				holder.itemLayout = (RelativeLayout) vi.findViewById(R.id.comprar_1_loja_item_rl_item);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.nameText.setText(stores.get(position).getNomeLoja());
			holder.addressText.setText(stores.get(position).getEndereco());
			// A distance of 3 is shown as "3KM". The distance is hidden when hasLocation is false,
			// meaning the search used fallback or unknown coordinates.
			holder.distanceText.setText(stores.get(position).getDistancia() + "KM");
			if (hasLocation) {
				holder.distanceText.setVisibility(View.VISIBLE);
			} else {
				holder.distanceText.setVisibility(View.GONE);
			}
			// Clearing the bitmap first keeps a recycled row from showing the previous store's
			// logo while the new one loads.
			holder.imageView.setImageBitmap(null);
			imageLoader.display(activity, stores.get(position).getUrlLogo(), holder.imageView, holder.progressBar);
			return vi;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == searchButton) {
			if (canSearch()) {
				new TransactionTask(taskCallback).execute();
			}
		} else if (view == locationLayout) {
			// Starts the location refresh and then a store search as two separate tasks.
			refreshLocation();
			new TransactionTask(taskCallback).execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comprar_1);
		// Exceptions while binding or initializing are only logged as a warning, so the screen
		// stays open with whatever was set up before the failure.
		try {
			stores = new ArrayList<Store>();
			bindViews();
			initViews();
		} catch (Exception e) {
			Log.w("Comprar1", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		// Frees the image loader's resources before the activity is destroyed. onItemClick also
		// releases it after starting the next screen.
		imageLoader.release();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		try {
			Store store = storeAdapter.getItem(position);
			// Opens the next screen through a custom intent action, passing NomeLoja, Endereco,
			// LojaId, URLLogo and CodigoLoja as extras taken from the tapped store.
			startActivity(new Intent("CELCOIN_COMPRAR_2").putExtra("NomeLoja", store.getNomeLoja()).putExtra("Endereco",
					store.getEndereco()).putExtra("LojaId", store.getLojaId()).putExtra("URLLogo",
							store.getUrlLogo()).putExtra("CodigoLoja", store.getCodigoLoja()));
			imageLoader.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
