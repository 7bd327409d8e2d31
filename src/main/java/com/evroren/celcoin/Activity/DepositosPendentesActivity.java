/*
 * Shows the user's pending deposits in a list that is loaded on a background task and loaded again
 * on pull-to-refresh. onCreate binds the views, then initViews reads the optional "otherContext"
 * extra, wires the refresh listener and starts the first fetch. fetchDeposits runs a
 * TransactionTask: its execute step calls loadResponse, which stores the server JSON in the shared
 * jsonResponse field. onSuccess parses that field into deposits, installs a PendingDepositAdapter
 * and records in shared preferences that pending deposits were seen, while onError shows the error
 * panel. The back button picks its target screen from otherContext.
 */
package com.evroren.celcoin.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model2.PendingDeposit;
import app.network.CurrencyFormatter;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;

import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositosPendentesActivity extends BaseActivity {
	/**
	 * Written by loadResponse during the task's execute step and read afterwards in onSuccess, so
	 * it holds only the latest response.
	 */
	private JSONObject jsonResponse=null;
	/**
	 * Stays "" unless the launching intent carries a non-null "otherContext" extra; onBackPressed
	 * chooses its destination from it.
	 */
	private String otherContext="";
	private ProgressBar progressBar;
	/**
	 * Replaced on each successful parse and set to null when a swipe refresh starts.
	 */
	private ArrayList<PendingDeposit> deposits;
	private ListView listView;
	private LinearLayout emptyLayout;
	// Exibir msg de erro na tela
	private LinearLayout errorLayout;
	private TextView errorText;
	private SwipeRefreshLayout swipeRefresh;
	
	public DepositosPendentesActivity() {
	}
	
    /**
     * Inner class rather than static because getView uses the outer activity's getResources and
     * colorForStatus.
     */
    public class PendingDepositAdapter extends BaseAdapter{
    	private LayoutInflater inflater;
    	private ArrayList<PendingDeposit> items;
		private Activity activity;
		/**
		 * Shared across getView calls and reassigned on every call, so it is only meaningful
		 * within a single call.
		 */
		private ViewHolder holder;
		
    	public PendingDepositAdapter(Context context, ArrayList<PendingDeposit> pendingDeposits){
			activity = (Activity) context;
			items = pendingDeposits;
    		inflater = LayoutInflater.from(activity);
    	}
    	
    	private class ViewHolder {
    		public ImageView statusIcon;
    		public TextView dateText;
    		public TextView valueText;
    		public TextView descriptionText;
			public TextView cancelReasonText;
			public TextView statusText;
			CardView card;
    	}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids are not stable when the list is replaced.
			return position;
		}

		@SuppressLint({"DefaultLocale", "InflateParams"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups run only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.deposito_item, null);
				holder = new ViewHolder();
				holder.dateText = (TextView) convertView.findViewById(R.id.deposito_txt_data);
				holder.valueText = (TextView) convertView.findViewById(R.id.deposito_txt_valor);
				holder.descriptionText = (TextView) convertView.findViewById(R.id.deposito_txt_descricao);
				holder.cancelReasonText = (TextView) convertView.findViewById(R.id.deposito_txt_motivo_cancelamento);
				holder.statusText = (TextView) convertView.findViewById(R.id.deposito_txt_status_deposito);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.deposito_image_item);
				holder.card = (CardView) convertView.findViewById(R.id.cd_deposito_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Deposit type 1 gets the "Data Venct:" label and every other type gets "Data:"; the
			// date value is the same field in both cases.
			if (items.get(position).getDepositType()==1){
				holder.dateText.setText("Data Venct: "+items.get(position).getDate());
			}else {
				holder.dateText.setText("Data: "+ items.get(position).getDate());
			}

			holder.descriptionText.setText(items.get(position).getDescription());
			// AppUtils.getDepositIcon picks the icon from the deposit type together with the bank
			// id.
			holder.statusIcon.setBackgroundResource(AppUtils.getDepositIcon(activity, items.get(position).getDepositType(), items.get(position).getBankId()));

			int valueTextColor = getResources().getColor(R.color.black);
			holder.valueText.setText("R$ " + CurrencyFormatter.format(items.get(position).getAmount()));
			holder.valueText.setTextColor(valueTextColor);

			holder.statusText.setText(items.get(position).getDepositStatus());
			// The status text colour comes from colorForStatus, so "Cancelado" is shown in red and
			// any unrecognised status in black.
			holder.statusText.setTextColor(getResources().getColor(
					colorForStatus(items.get(position).getDepositStatus())));

			return convertView;
		}
    }

    /**
     * Called when a task starts and again after a successful load, so old error or empty panels
     * never stay over a fresh result.
     */
    private void hideMessages() {
    	errorText.setText(null);
    	
    	errorLayout.setVisibility(View.GONE);
    	emptyLayout.setVisibility(View.GONE);
    }
    
    /**
     * Handles both indicators: the initial load shows progressBar, while a swipe refresh shows
     * only the SwipeRefreshLayout spinner.
     */
    private void hideLoading() {
		if(progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
		}

		if (swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
    }
    
    private void showError(String message) {
    	hideLoading();
    	
    	errorText.setText(message);
    	errorLayout.setVisibility(View.VISIBLE);
    	emptyLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
    	progressBar.setVisibility(View.VISIBLE);
    }
	
	// Consulta os depósitos pendentes
    private void loadDeposits() {
    	fetchDeposits(false);
    }
    
    /**
     * When isSwipRefresh is true, the progress bar is skipped because the swipe layout already
     * shows its own spinner.
     */
    private void fetchDeposits(final boolean isSwipRefresh) {
    	AsyncTask<Void, Void, Boolean> consultaDepositosPendentes = new TransactionTask(new TransactionCallback() {
			@Override
			public void onTaskStart() {
				hideMessages();
			}
			
			@Override
			public void execute() throws Exception {
				try {
					loadResponse();
				} catch (Exception e) {
					// When server certificate verification fails, the stored certificates are
					// reloaded so that a later attempt can use them. The exception is still
					// rethrown, so this attempt fails.
					if (e instanceof SSLPeerUnverifiedException) {
						CertificateLoader.create(DepositosPendentesActivity.this).refresh();
					}
					CrashlyticsLogger.logException(e);
					throw e;
				}
			}
			
			@Override
			public void onError() {
				showError("Não foi possivel carregar os depósitos pendentes");
			}
			
			@Override
			public void onSuccess() {
				PendingDeposit parser = new PendingDeposit();
				
				try {

					CrashlyticsLogger.logWithLevel(Log.ERROR,"DepositoPendenteActiv", "consultaDepositosPendentes:sucesso",
							"jsonResponse:" + jsonResponse);

					deposits = parser.parseList(DepositosPendentesActivity.this, jsonResponse);

					// A null result from parseList is treated as having no pending deposits, and
					// the empty layout is shown instead of the list.
					if (deposits != null) {
						PendingDepositAdapter adapter;
						adapter = new PendingDepositAdapter(DepositosPendentesActivity.this, deposits);

						// The adapter is detached before the new one is attached, so the list
						// rebinds from the fresh deposits.
						listView.setAdapter(null);
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(adapter);

						hideLoading();
						hideMessages();

						/*Persiste na flag do
						  shared de configuração
						  que o cliente ja visualizou
						  depositos pendentes de rejeicao ou liberação
						 */
						SharedPreferences settings = getSharedPreferences("CfgConfigGeral",
			                    MODE_PRIVATE);

			            SharedPreferences.Editor editor = settings.edit(); 
			            
						// The flag is stored as a string. On a first visit the key is missing, the
						// default "false" matches, and "true" is written. Later visits leave it
						// unchanged.
						if(settings.getString("CfgIndJaVisualizouDepositoPendente", "false")
								.equalsIgnoreCase("false")){

							editor.putString("CfgIndJaVisualizouDepositoPendente","true");
						}

						editor.apply();

					} else {
						listView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					Log.e("DepositoPendenteActiv", e.getMessage());
					FirebaseCrashlytics.getInstance().recordException(e);
					showError("Não foi possivel carregar os depósitos pendentes");
				}
			}
			
			@Override
			public void closeProgress() {
			}
		});
		
		try {
			if(!isSwipRefresh)
				showLoading();
			
			// THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
			// waiting on the default serial executor.
			consultaDepositosPendentes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch(Exception e) {
			CrashlyticsLogger.logException(e);
		}
	}
    
	/**
	 * Must run after bindViews, because it uses swipeRefresh and loadDeposits touches the bound
	 * views.
	 */
	private void initViews() {
    	getSupportActionBar().setTitle("Depósitos pendentes");

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getString("otherContext",null) != null)
			otherContext = bundle.getString("otherContext");

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener (){
			@Override
			public void onRefresh() {
				// Clears the previous list before the refetch, so only the new response fills
				// deposits.
				deposits = null;
				fetchDeposits(true);
			}
		});

    	
    	loadDeposits();
    }
	
	
	private void bindViews() {
    	listView = (ListView) findViewById(R.id.lv_depositos_pendente_lista);
    	progressBar = (ProgressBar) findViewById(R.id.deposito_dependente_progressbar_loading);
    	emptyLayout = (LinearLayout) findViewById(R.id.ll_deposito_pendente_nenhuma_pendencia);
    	
    	errorLayout = (LinearLayout) findViewById(R.id.deposito_dependente_ll_content_erro);
    	errorText = (TextView) findViewById(R.id.deposito_dependente_lbl_load_error);

		swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.deposito_pendente_swipeRefresh);
		swipeRefresh.setColorSchemeResources(R.color.red_celcoin, R.color.red_celcoin,
				R.color.red_celcoin);

    }

    /**
     * Matching ignores case, so "Liberado" and "LIBERADO" both map to green; any other value falls
     * through to black.
     */
    private int colorForStatus(String status) {
		if (status.equalsIgnoreCase("pendente")) {
			return R.color.color_primary;
		} else if (status.equalsIgnoreCase("cancelado")) {
			return R.color.red;
		} else if (status.equalsIgnoreCase("liberado")) {
			return R.color.green;
		} else {
			return R.color.black;
		}
	}
    
    /**
     * The failure is logged here, and the exception is rethrown so that execute's handler and the
     * task's error path still see it.
     */
    private void loadResponse() throws Exception{
    	try{
    		jsonResponse = PendingDeposit.requestDeposits(this);
    	}catch (Exception e)
    	{
    		Log.e("DepositoPendenteActiv",e.getMessage());
    		CrashlyticsLogger.logException(e);
    		throw e;
    	}
		
		
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Does not call super. An empty otherContext returns to DepositoActivity and any other value
     * returns to MainActivity, both with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
	public void onBackPressed() {
    		if (otherContext.equalsIgnoreCase("")
    		   || otherContext.equalsIgnoreCase(null)){
    			Intent intent = new Intent(this,DepositoActivity.class)
    				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    				this.startActivity(intent);
    	}else {
    		Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			this.startActivity(intent);
    	}
	}
    
    /**
     * bindViews has to come before initViews, because initViews and the first fetch use the fields
     * that bindViews fills.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.depositos_pendentes);
		
		try{
			bindViews();
			initViews();
		}catch (Exception e)
		{
		}

	}
}
