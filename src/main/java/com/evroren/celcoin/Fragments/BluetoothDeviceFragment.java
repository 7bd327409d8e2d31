/*
 * Lists nearby Bluetooth devices and lets the user pick one, in one of two modes set by the
 * DeviceType argument: printers found by Android Bluetooth discovery, or pinpad terminals found by
 * the Zoop SDK's TerminalDiscovery. onCreate reads the type, and onViewCreated binds the views and
 * at once starts the matching search. Results reach one DeviceAdapter whose row count, row binding
 * and click handling all branch on that same type. Printer mode fills a PrinterDevice list from
 * bonded devices and ACTION_FOUND broadcasts, while pinpad mode fills a list of maps from SDK
 * callbacks. The search button's label doubles as the search state, and the chosen device goes to
 * whichever listener interface the host activity implements.
 */
package com.evroren.celcoin.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.welvetix.zoopandroidsdk.TerminalDiscovery;
import com.welvetix.zoopandroidsdk.ZoopSdk;
import com.welvetix.zoopandroidsdk.terminal.TerminalCallback;

import app.network.ToastHelper;
import app.model2.PrinterDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists Bluetooth printers or Zoop pinpads so the user can pick one.
 */
public class BluetoothDeviceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Created only by startPinpadSearch, so it stays null in printer mode; pinpad-only paths
	 * either check it or run only after that search has started.
	 */
	private TerminalDiscovery zoopTerminal;
	/**
	 * Set in onAttach from the host context. At most one of these two listeners is non-null,
	 * because onAttach takes the first interface the host matches.
	 */
	private TerminalSelectedListener terminalListener;
	private DeviceSelectedListener deviceListener;

	/**
	 * Replaced on each list build, once per printer search or pinpad list load; the discovery
	 * receiver and the SDK callbacks always work on the current instance.
	 */
	private DeviceAdapter adapter;
	/**
	 * Null until onTerminalListLoaded builds it. The pinpad adapter keeps this same list
	 * reference, so rows that onTerminalFound appends show up after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> devices;
	/**
	 * Stays INDEFINIDO when no arguments were given; in that case no search starts and
	 * getItemCount reports zero rows.
	 */
	private DeviceType deviceType = DeviceType.INDEFINIDO;
	private RecyclerView recyclerView;
	private CoordinatorLayout searchingDevicePanel;
	private Button searchButton;
	private RelativeLayout availableDevicesPanel;
	private LinearLayout searchProgressPanel;
	private RelativeLayout deviceListPanel;

	/**
	 * Assigned only in startBluetoothSearch, so it is null in pinpad mode.
	 */
	private BluetoothAdapter bluetoothAdapter;

	public DeviceType getDeviceType() {
		return this.deviceType;
	}

	/**
	 * A null bundle keeps the current type. A bundle without the key sets deviceType to null,
	 * which matches neither mode, so no search starts.
	 */
	public void readArguments(Bundle args) {
		if (args != null) {
			deviceType = (DeviceType) args.getSerializable("com.evroren.celcoin.bundle.TipoDispositivo");
		}
	}

	private void showSearchingPanel() {
		searchingDevicePanel.setVisibility(View.VISIBLE);
		deviceListPanel.setVisibility(View.GONE);
	}

	private void showDeviceList() {
		searchingDevicePanel.setVisibility(View.GONE);
		deviceListPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Any scan already running is cancelled first, so every call restarts discovery from the
	 * beginning.
	 */
	private void startDiscovery() {
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();}
		bluetoothAdapter.startDiscovery();
	}

	/**
	 * Flattens one SDK terminal JSON into the row map that bind reads. The "uri" value is stored
	 * under "address", and the raw JSON is kept under "joZoopTerminal" so a click can pass it back
	 * to selectTerminal. A missing key makes getString/getBoolean throw JSONException, and the
	 * caller's catch then drops the entry.
	 */
	private HashMap<String, Object> toDeviceMap(JSONObject deviceObject) throws JSONException {
		HashMap<String, Object> map = new HashMap<>();

		map.put("name", deviceObject.getString("name"));
		map.put("address", deviceObject.getString("uri"));
		map.put("dateTimeDetected", deviceObject.getString("dateTimeDetected"));
		map.put("communication", deviceObject.getString("communication"));
		map.put("persistent", deviceObject.getBoolean("persistent"));
		map.put("manufacturer", deviceObject.getString("manufacturer"));
		map.put("joZoopTerminal", deviceObject);

		return map;
	}

	/**
	 * The button starts with the stop label because the search begins right away; onClick reads
	 * this label to decide whether a click should stop or restart the search.
	 */
	private void setupAndSearch() {
		//Definicao de Ui inicial
		showSearchingPanel();
		searchButton.setOnClickListener(this);
		searchButton.setVisibility(View.VISIBLE);
		availableDevicesPanel.setVisibility(View.VISIBLE);
		searchProgressPanel.setVisibility(View.VISIBLE);
		searchButton.setText(getString(R.string.bluetooth_btn_parar));
		// inicia busca de acordo com dispositovo
		if (deviceType == DeviceType.IMPRESSORA) {
			startBluetoothSearch();
		} else if (deviceType == DeviceType.PINPAD_CELCOIN) {
			startPinpadSearch();
		}
	}

	private void bindViews(View view) {
		recyclerView = view.findViewById(R.id.list);
		searchingDevicePanel = (CoordinatorLayout) getView().findViewById(R.id.buscando_dispositivo_painel);
		searchButton = (Button) getView().findViewById(R.id.dispositivo_bluetooth_procurar);
		deviceListPanel = (RelativeLayout) getView().findViewById(R.id.lista_dispositivo_bluetooth_painel);
		availableDevicesPanel = (RelativeLayout) getView().findViewById(R.id.painel_dispositivo_bluetooth_disponiveis);
		searchProgressPanel = (LinearLayout) getView().findViewById(R.id.painel_procurando_dispositivos);
	}

	/**
	 * Hides both the searching panel and the list panel; onDestroy calls it during teardown. Any
	 * exception is only recorded, so teardown continues.
	 */
	private void hideProgressPanels() {
		try {
			if (searchingDevicePanel.getVisibility() == View.VISIBLE) searchingDevicePanel.setVisibility(View.GONE);
			if (deviceListPanel.getVisibility() == View.VISIBLE) deviceListPanel.setVisibility(View.GONE);
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
			FirebaseCrashlytics.getInstance().log("dismissProgressDialog: erro ao limpar progressDialog | onDestroy ");
		}
	}
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public BluetoothDeviceFragment() {
	}

	/**
	 * The bundle is set as the fragment's arguments and read into deviceType in onCreate.
	 */
	public static BluetoothDeviceFragment newInstance(DeviceType tipoDispositivo) {
		// The key must match the one readArguments reads, or deviceType falls back to null in
		// onCreate.
		Bundle args = new Bundle();
		args.putSerializable("com.evroren.celcoin.bundle.TipoDispositivo", tipoDispositivo);
		BluetoothDeviceFragment fragment = new BluetoothDeviceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return inflater.inflate(R.layout.sincroniza_dispositivo_bluetooth_fragment, container, false);
	}

	/**
	 * For either mode, one unregisterReceiver call removes both ACTION_FOUND and
	 * ACTION_DISCOVERY_FINISHED filters, since Android drops every filter of a receiver at once.
	 * INDEFINIDO never registered the receiver, so nothing is unregistered for it.
	 */
	@Override
	public void onDestroy() {
		try {

			// The discovery receiver is unregistered for IMPRESSORA and PINPAD_CELCOIN.
			if (getDeviceType() == DeviceType.IMPRESSORA) {
				if (bluetoothAdapter != null) {
					bluetoothAdapter.cancelDiscovery();}
				// Don't forget to unregister the ACTION_FOUND receiver.
				getActivity().unregisterReceiver(discoveryReceiver);
			} else if (getDeviceType() == DeviceType.PINPAD_CELCOIN) {
				getActivity().unregisterReceiver(discoveryReceiver);
				// Throws when the search was already stopped, so it runs after the unregister.
				if (zoopTerminal != null) {
					zoopTerminal.stopMonitoring();}
			}

			hideProgressPanels();

			zoopTerminal = null;

			terminalListener = null;

			deviceListener = null;

			adapter = null;

			recyclerView = null;

			// Clearing empties the list the pinpad adapter also holds, before the field itself is
			// dropped.
			if (devices != null) devices.clear();

			devices = null;

			searchingDevicePanel = null;

			searchButton = null;

			availableDevicesPanel = null;

			searchProgressPanel = null;

			deviceListPanel = null;
		} catch (Exception e) {
			String msg = "";
			FirebaseCrashlytics.getInstance().recordException(e);
			if (e.getMessage() != null) {
				msg = e.getMessage();}
			FirebaseCrashlytics.getInstance().log("onDestroy: limpando declarações " + msg);
		} finally {
			// Placed in finally so the framework's required super call still happens when
			// unregistering or stopping the SDK throws, for example when the receiver was never
			// registered because the search failed earlier.
			super.onDestroy();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);


		setupAndSearch();
	}

	public void startBluetoothSearch() {
		try {
			// getDefaultAdapter returns null on hardware without Bluetooth; the bonded-device step
			// is then skipped.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			List<PrinterDevice> btDeviceList = new ArrayList<>();

			// Set up the view as list view
			adapter = new DeviceAdapter(this.getContext(), btDeviceList, this.deviceListener);
			// This check is also false when recyclerView is null, so no adapter is attached in
			// that case.
			if (recyclerView instanceof RecyclerView) {
				// Set the adapter
				recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
				recyclerView.setAdapter(adapter);
			}

			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// Register the BroadcastReceiver
			getActivity().registerReceiver(discoveryReceiver, filter); // Don't forget to unregister during onDestroy
			// The same receiver is registered under a second filter, so it also learns when the
			// scan ends and can reset the button and progress panel.
			IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			getActivity().registerReceiver(discoveryReceiver, filter2);

			if (bluetoothAdapter != null) {
				if (bluetoothAdapter.isEnabled()) {
					// Get a set of currently paired devices
					Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
					// If there are paired devices, add each one to the adapter
					if (pairedDevices.size() > 0) {
						// Bonded devices are listed before any scan result; only the first UUID of
						// each one is kept. The list panel is shown here only when at least one
						// bonded device exists; otherwise it waits for the discovery-finished
						// broadcast.
						for (BluetoothDevice bt : pairedDevices) {
							if (bt.getUuids() != null) {
								adapter.addDeviceWithUuid(bt.getName(), bt.getAddress(), bt.getUuids()[0]);
							} else {
								adapter.addDevice(bt.getName(), bt.getAddress());
							}
						}
						showDeviceList();
					}
				}
			}
			// Discovery runs even when bonded devices were found; new devices arrive through
			// discoveryReceiver.
			startDiscovery();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("BlouetoothFind", e.getMessage());
		}
	}


	public void startPinpadSearch() {
		try {
		// The SDK's parameters must be set up before a TerminalDiscovery reads them.
		ZoopSdk.initialize(getActivity().getApplication());
		// Each callback runs its own try/catch, so one bad terminal JSON is only logged and never
		// ends monitoring.
		zoopTerminal = new TerminalDiscovery(new TerminalCallback() {
			@Override
			public void onBluetoothDisabled() {
				Log.d(getTag(), "bluetoothIsNotEnabledNotification");
			}

			@Override
			public void onTerminalFound(JSONObject deviceFound, Vector<JSONObject> devicesFound, int totalDevicesFound) {
				try {
					Log.d(getTag(), deviceFound.toString());
					devices.add(toDeviceMap(deviceFound));
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					Log.e("BlouetoothFind", e.getMessage());

				}
			}

			@Override
			public void onTerminalListLoaded(Vector<JSONObject> devicesFound) {
				try {
					Log.d(getTag(), devicesFound.toString());
					devices = new ArrayList<HashMap<String, Object>>();
					for (JSONObject deviceObject : devicesFound) {
						devices.add(toDeviceMap(deviceObject));}

					// Set up the view as list view
					if (recyclerView != null) {
						recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
						adapter = new DeviceAdapter(getContext(), devices, terminalListener);
						recyclerView.setAdapter(adapter);
					}
					showDeviceList();
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
					Log.e("BlouetoothFind", e.getMessage());
				}
			}

			@Override
			public void onTerminalSelected(JSONObject selectedDevice, Vector<JSONObject> devicesList, int selectedDevicePosition) {
				if (selectedDevice != null) {
					try {
						for (HashMap<String, Object> item: devices) {
							item.put("selected", false);
						}

						devices.get(selectedDevicePosition).put("selected", true);
						adapter.notifyDataSetChanged();



						// Monitoring stops before the host is told, so no more terminals are added
						// after the user's choice.
						zoopTerminal.stopMonitoring();
						terminalListener.onTerminalSelected(selectedDevice);
					} catch (Exception e) {
						Log.e("BlouetoothFind", "deviceSelectedResult", e);
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}
			}
		}, getActivity().getApplicationContext());

			zoopTerminal.startMonitoring();

			// Register for broadcasts when a device is discovered
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			getActivity().registerReceiver(discoveryReceiver, filter);

			// Register for broadcasts when discovery has finished
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			getActivity().registerReceiver(discoveryReceiver, filter);
		} catch (Exception e) {
			// getString and the views need an attached fragment, so the UI goes back to the idle
			// search state only when the fragment is still added.
			if (getActivity() != null)
				if (this.isAdded()) {
					searchButton.setText(getString(R.string.bluetooth_btn_procurar));
					searchProgressPanel.setVisibility(View.GONE);
					showDeviceList();
				}
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("BlouetoothFind", e.getMessage());
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof DeviceSelectedListener) {
			this.deviceListener = (DeviceSelectedListener) context;
		} else if (context instanceof TerminalSelectedListener) {
			this.terminalListener = (TerminalSelectedListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View view) {
		if (view == this.searchButton) {
			if (searchButton.getText().toString().equalsIgnoreCase(getString(R.string.bluetooth_btn_procurar))) {
				if (deviceType == DeviceType.IMPRESSORA) {
					startDiscovery();
				} else if (deviceType == DeviceType.PINPAD_CELCOIN) {
					zoopTerminal.startMonitoring();
				}
				searchButton.setText(getString(R.string.bluetooth_btn_parar));
				searchProgressPanel.setVisibility(View.VISIBLE);
			} else {
				if (this.deviceType == DeviceType.IMPRESSORA) {
					if (bluetoothAdapter.isDiscovering()) {
						bluetoothAdapter.cancelDiscovery();
					}
				} else if (this.deviceType == DeviceType.PINPAD_CELCOIN) {
					if (zoopTerminal != null) {
						zoopTerminal.stopMonitoring();
					}
				}
				searchButton.setText(getString(R.string.bluetooth_btn_procurar));
				searchProgressPanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.deviceListener = null;
		this.terminalListener = null;
	}

	public interface DeviceSelectedListener {
		void onDeviceSelected(PrinterDevice dispositivo);
	}

	public interface TerminalSelectedListener {
		void onTerminalSelected(JSONObject tpobject);
	}

	/**
	 * Only IMPRESSORA and PINPAD_CELCOIN start a search; INDEFINIDO is the default state.
	 */
	public enum DeviceType {
		INDEFINIDO(0),
		PINPAD_CELCOIN(1),
		IMPRESSORA(2);

		DeviceType(int code) {
		}
	}

	/**
	 * One adapter class serves both modes: pinpad mode reads items, printer mode reads btDevices,
	 * and the fragment's deviceType picks which one to use.
	 */
	public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		protected ArrayList<HashMap<String, Object>> items = new ArrayList<>();
		private TerminalSelectedListener terminalSelectionListener;
		private final DeviceSelectedListener deviceSelectionListener;

		private List<PrinterDevice> btDevices = new ArrayList<PrinterDevice>();

		/**
		 * Pinpad constructor; btDevices keeps its empty initial list and deviceSelectionListener
		 * is null.
		 */
		public DeviceAdapter(Context context, ArrayList<HashMap<String, Object>> items, TerminalSelectedListener terminalSelectionListener) {
			this.items = items;
			this.terminalSelectionListener = terminalSelectionListener;
			deviceSelectionListener = null;
		}

		/**
		 * Printer constructor; items keeps its empty initial list and terminalSelectionListener
		 * stays null.
		 */
		public DeviceAdapter(Context context, List<PrinterDevice> btDevices, DeviceSelectedListener deviceSelectionListener) {
			this.btDevices = btDevices;
			this.deviceSelectionListener = deviceSelectionListener;
		}
		// Adiciona dispositivo pelo nome e endereco
		public void addDevice(String name, String address) {
			PrinterDevice btDevice = new PrinterDevice(name, address);
			btDevices.add(btDevice);
		}
		public void addDeviceWithUuid(String name, String address, ParcelUuid uuid) {
			PrinterDevice btDevice = new PrinterDevice(name, address, uuid);
			btDevices.add(btDevice);
		}
		/**
		 * Linear scan that returns the first non-null entry whose getName equals the argument, or
		 * null when none matches. The argument must not be null, since equals is called on it.
		 */
		public PrinterDevice findDevice(String name) {
			for (PrinterDevice btDevice : btDevices) {
				if (btDevice != null) {
					if (name.equals(btDevice.getName())) {
						return btDevice;
					}
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemCount() {
			if (getDeviceType() == DeviceType.PINPAD_CELCOIN) {
				return (items != null) ? items.size() : 0;
			}
			if (getDeviceType() == DeviceType.IMPRESSORA) {
				return (btDevices != null) ? btDevices.size() : 0;
			}
			return 0;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof DeviceViewHolder) {
				DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
				deviceViewHolder.bind(position);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;

			switch(viewType) {
				case 0:
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dispositivo_bluetooth_item_fragment, parent, false);
					DeviceViewHolder deviceViewHolder = new DeviceViewHolder(view);
					viewHolder = deviceViewHolder;
					break;
			}

			return viewHolder;
		}

		public class DeviceViewHolder extends RecyclerView.ViewHolder {
			TextView titleText;
			TextView subtitleText;
			TextView lastDetectedText;

			View itemButton;
			RadioButton selectedRadio;

			public DeviceViewHolder(View view) {
				super(view);
				titleText = view.findViewById(R.id.tv_MainText);
				subtitleText = view.findViewById(R.id.tv_SubText);
				lastDetectedText = view.findViewById(R.id.tvBtDeviceLastTimeDetected);
				selectedRadio = view.findViewById(R.id.rb_Choice);

				itemButton = view.findViewById(R.id.dispositivo_bluetooth_btn_item);
				// Printer rows have no selection state, so the radio button is hidden.
				if (getDeviceType() == DeviceType.IMPRESSORA)
				{
					selectedRadio.setVisibility(View.GONE);
				}

				itemButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// getAdapterPosition returns -1 while the row is not bound, which falls
						// through to the error toast.
						Integer position = getAdapterPosition();


						if (position >= 0) {
							try {
								if (getDeviceType() == DeviceType.PINPAD_CELCOIN) {
									JSONObject itemSelected = (JSONObject) items.get(position).get("joZoopTerminal");

									selectedRadio.setChecked(true);
									if (terminalListener != null) {
										// The SDK receives the terminal only when a
										// TerminalSelectedListener host exists; otherwise only the
										// radio button changes.
										zoopTerminal.selectTerminal(itemSelected);
									}
								} else if (getDeviceType() == DeviceType.IMPRESSORA) {
									// The value checked as a Bluetooth address is the entry's
									// getName; an entry fails and shows the invalid-device toast
									// unless that value has the address format.
									String bluetoothAddress = btDevices.get(position).getName();
									if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
										if (deviceSelectionListener != null) {
											deviceSelectionListener.onDeviceSelected((btDevices.get(position)));
										} else {
											ToastHelper.show(BluetoothDeviceFragment.this.getActivity(), getString(R.string.bluetooth_selected_erro));

										}
									} else {
										ToastHelper.show(BluetoothDeviceFragment.this.getActivity(), getString(R.string.bluetooth_selected_invalido));
									}
								}
							} catch (Exception e) {
								ToastHelper.show(BluetoothDeviceFragment.this.getActivity(), getString(R.string.bluetooth_selected_erro));
								FirebaseCrashlytics.getInstance().recordException(e);
							}
						} else {
							ToastHelper.show(BluetoothDeviceFragment.this.getActivity(), getString(R.string.bluetooth_selected_erro));
						}
					}
				});
			}

			/**
			 * Printer rows show getToken as the title and getName as the subtitle, setting each
			 * only when non-empty. Pinpad rows show the name, the "address" value taken from
			 * "uri", and the detection time.
			 */
			public void bind(int position) {
				if (getDeviceType() == DeviceType.IMPRESSORA) {
					if (btDevices.get(position) != null) {
						if (!TextUtils.isEmpty(btDevices.get(position).getToken())) {
							titleText.setText(btDevices.get(position).getToken());
						}
						if (!TextUtils.isEmpty(btDevices.get(position).getName())) {
							subtitleText.setText(btDevices.get(position).getName());
						}

					}
				} else if (getDeviceType() == DeviceType.PINPAD_CELCOIN)
				{
					titleText.setText(items.get(position).get("name").toString());
					subtitleText.setText(items.get(position).get("address").toString());
					lastDetectedText.setText(items.get(position).get("dateTimeDetected").toString());
				}
			}
		}
	}

	/**
	 * Shared by both modes. ACTION_FOUND adds or refreshes printer rows only, while
	 * ACTION_DISCOVERY_FINISHED resets the search UI in either mode.
	 */
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if (deviceType == DeviceType.IMPRESSORA) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// findDevice looks entries up by PrinterDevice.getName(). An existing entry only
					// gets its token refreshed, so repeated ACTION_FOUND broadcasts for one device
					// add no duplicate rows.
					PrinterDevice bluetoothDevice = adapter.findDevice(device.getAddress());
					if (bluetoothDevice == null) {
						// Create a new device item
						if (device.getUuids() == null) {
							adapter.addDevice(device.getName(), device.getAddress());
						} else {
							adapter.addDeviceWithUuid(device.getName(), device.getAddress(), device.getUuids()[0]);
						}
						adapter.notifyDataSetChanged();
					} else {
						bluetoothDevice.setToken(device.getName());
						adapter.notifyDataSetChanged();
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

				// The broadcast can arrive after the fragment is detached, so the label and panels
				// change only while it is still added.
				if (getActivity() != null)
					if (BluetoothDeviceFragment.this.isAdded()) {
						searchButton.setText(getString(R.string.bluetooth_btn_procurar));
						searchProgressPanel.setVisibility(View.GONE);
						showDeviceList();
					}

			}
		}
	};
}
