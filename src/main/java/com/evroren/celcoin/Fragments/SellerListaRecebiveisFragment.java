/*
 * Shows a seller's receivables as a paged list in a RecyclerView. A background TransactionTask
 * calls PaymentApi.requestReceivable with the ListFilter taken from the fragment arguments, stores
 * the raw JSON in the shared response field, and handleResponse then parses it into the items
 * list, which the adapter holds by the same reference. When scrolling gets within five rows of the
 * end, the adapter calls onUpdate. That call appends a null loading row and fetches the next page;
 * once the server reports has_more false, an end-marker row is appended instead. Pull-to-refresh
 * clears the list and reloads from page zero. bindViews must run before initViews because setup,
 * the adapter and every state update read the bound views.
 */
package com.evroren.celcoin.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;
import com.utils.UpdateListener;

import app.model2.ListFilter;
import app.model2.ReceivableStatus;
import app.model2.Receivable;
import app.network.CurrencyFormatter;
import app.network.DateUtils;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.session.PaymentApi;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateListener so the adapter's scroll listener can call onUpdate to ask for the next
 * page.
 */
public class SellerListaRecebiveisFragment extends Fragment implements UpdateListener
{

	/**
	 * Created in setupRecyclerView over the same items list the fragment fills.
	 */
	private ReceivableAdapter adapter;
	/**
	 * Last raw reply from requestReceivable, written in a task's execute and read then set to null
	 * by handleResponse. It is left unchanged when the request throws.
	 */
	private JSONObject response;
	private RecyclerView recyclerView;
	private TextView emptyView;
	private ProgressBar progressBar;
	private SwipeRefreshLayout swipeRefresh;

	/**
	 * Backing list shared with the adapter; may hold Receivable rows, null loading rows and one
	 * end-marker row.
	 */
	private ArrayList<Receivable> items = new ArrayList();
	/**
	 * Read by the layout manager's canScrollVertically, so false freezes list scrolling.
	 */
	private boolean scrollEnabled;
    private ViewMode viewMode = ViewMode.FULL;

    /**
     * Set once the server reports has_more false; it makes onUpdate do nothing and makes
     * updateEmptyState append the end row.
     */
    private boolean reachedEnd = false;
    /**
     * Set by a refresh so that the next onUpdate call is consumed without loading.
     */
    private boolean skipNextLoad = false;
	/**
	 * Page numbers from the last successful reply; 0 means nothing has been paged yet, which makes
	 * the next request go out with no page.
	 */
	private int currentPage = 0;
	private int totalPages = 0;

    /**
     * Replaced in onCreate by the filter passed in the arguments; its page field is rewritten
     * before every request.
     */
    private ListFilter receivableParam = new ListFilter();

    private void hideEmptyView() 
	{
		emptyView.setVisibility( View.GONE );
	}
	/**
	 * Clears both the centre spinner and the swipe indicator, whichever one is active.
	 */
	private void hideLoading() 
	{
		if ( progressBar.isShown() )
		{
			progressBar.setVisibility( View.GONE );
		}

		if ( swipeRefresh.isRefreshing() )
		{
			swipeRefresh.setRefreshing( false );
		}
	}
    /**
     * Uses getView(), so it only works after onCreateView has returned the layout; onViewCreated
     * calls it first.
     */
    private void bindViews()
    {
        recyclerView = (RecyclerView) getView().findViewById( R.id.list );
        progressBar = (ProgressBar) getView().findViewById( R.id.progressbar_loading );
        emptyView = (TextView) getView().findViewById( R.id.extrato_empty );
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById( R.id.extrato_refresh );
        swipeRefresh.setColorSchemeResources(R.color.red_celcoin, R.color.color_accent, R.color.red_celcoin);
    }

	/**
	 * Stores a default ListFilter under the same key onCreate reads back.
	 */
	public static SellerListaRecebiveisFragment newInstance()
	{
		SellerListaRecebiveisFragment myFragment = new SellerListaRecebiveisFragment();

		Bundle args = new Bundle();
		args.putParcelable( "com.ws.SellerReceivableParam", new ListFilter() );
		myFragment.setArguments( args );

		return myFragment;
	}
	/**
	 * The given filter becomes receivableParam in onCreate.
	 */
	public static SellerListaRecebiveisFragment newInstanceWithParam(ListFilter param)
	{
		SellerListaRecebiveisFragment myFragment = new SellerListaRecebiveisFragment();

		Bundle args = new Bundle();
		args.putParcelable( "com.ws.SellerReceivableParam", param );
		myFragment.setArguments( args );

		return myFragment;
	}
	/**
	 * Builds the task for the first load and for refreshes. showProgress true means the swipe
	 * indicator is already spinning, so the centre spinner is not shown as well.
	 */
	private TransactionTask createTask( final boolean showProgress )
	{
		return new TransactionTask(
		new TransactionCallback()
		{
			@Override
			public void onError()
			{
				// Failure only refreshes the empty state, which also hides whichever loader is
				// visible.
				updateEmptyState();
			}

			@Override
			public void execute()
			{
				try
				{
					// The page is cleared first and only set while more pages remain. For example,
					// after page 1 of 3 has loaded, currentPage becomes 2 and page 2 is requested;
					// with currentPage 0 the request carries no page.
					receivableParam.setPage( null );
                    if ( currentPage > 0 && currentPage < totalPages )
                    {
                        currentPage = currentPage + 1;
                        receivableParam.setPage( currentPage );
                    }

					response = PaymentApi.getInstance( getActivity() ).requestReceivable( receivableParam );
				} catch ( Exception ex )
				{
                    // Only a peer-verification failure triggers a certificate refresh; any other
                    // exception is dropped here.
                    if (ex instanceof javax.net.ssl.SSLPeerUnverifiedException){
                        CertificateLoader.create(getContext()).refresh();
                    }
				}
			}

			@Override
			public void onSuccess()
			{
				// Treated as a first-page result, so has_more true leaves reachedEnd unchanged.
				onReceivablesLoaded();
			}

			@Override
			public void onTaskStart()
			{
				if ( !showProgress )
				{
					showLoading();
				}

                hideEmptyView();
			}

            @Override
            public void closeProgress() {
            }
        });
    }
    /**
     * Runs on the AsyncTask thread pool; a failure to start the task is only logged.
     */
    private void loadReceivables( boolean showProgress )
    {
        try
        {
            TransactionTask task = createTask( showProgress );
            task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        }
        catch( Exception e )
        {
            Log.e("ValoresRecargaFragment", e.getMessage());
        }
    }
	/**
	 * The layout manager lets scrolling happen only when scrollEnabled is set. The list stays
	 * hidden until the first page arrives. items is cleared before the load starts and before the
	 * adapter is built over it.
	 */
	private void setupRecyclerView()
	{
		LinearLayoutManager layoutManager = new LinearLayoutManager( getContext() )
		{
			@Override
			public boolean canScrollVertically()
			{
				return ( scrollEnabled && super.canScrollVertically() );
			}
		};

		recyclerView.setLayoutManager( layoutManager );
		recyclerView.setVisibility( View.GONE );

        items.clear();
		loadReceivables( false );

		adapter = new ReceivableAdapter( items );
		// Detaching first drops any adapter set earlier before the new one is attached.
		recyclerView.setAdapter( null );
		recyclerView.setAdapter( adapter );
		// The fragment receives the adapter's near-end scroll events through onUpdate.
		adapter.setLoadMoreListener( this );
	}

	/**
	 * Turns on both list scrolling and the pull-to-refresh gesture; applyViewMode uses it for
	 * FULL.
	 */
	private void enableRefresh() 
	{
		scrollEnabled = true;
		swipeRefresh.setEnabled(true);
	}
	/**
	 * Turns off both list scrolling and pull-to-refresh; applyViewMode uses it for SUMMARIZED.
	 */
	private void disableRefresh() 
	{
		scrollEnabled = false;
		swipeRefresh.setEnabled(false);
	}

	private void showLoading() 
	{
		progressBar.setVisibility(View.VISIBLE);
	}

    /**
     * Receivable(true) is the end-marker row that getItemViewType maps to type 2. The contains
     * check skips the add when items already holds an equal marker.
     */
    private void addEofItem() 
	{
        adapter.setEofEnabled(false);

        Receivable eofItem = new Receivable( true );
        if ( !items.contains(eofItem) )
        {
             items.add( eofItem );
        }
	}

	/**
	 * Entry point for the first-page and refresh task's success callback.
	 */
	public void onReceivablesLoaded()
	{
		handleResponse( false );
	}
	/**
	 * Expects a reply with an int Status, where 0 means success, and a SellerReceivable object
	 * holding items, page, total_pages and has_more. Any other Status shows Mensagem with ErroId,
	 * or -1 when ErroId is absent. nextPage is true only when onUpdate appended the results.
	 */
	public void handleResponse( boolean nextPage )
    {
        try
        {
			String errMsg = "";
			if ( response != null )
            {
				int status = response.getInt( "Status" );
                boolean isOk = (status == 0);
                if ( isOk )
				{
					JSONObject sellerReceivablePage = response.getJSONObject( "SellerReceivable" );
					JSONArray recebiveis = sellerReceivablePage.getJSONArray( "items" );
                    // An empty page returns before response is cleared and without changing the
                    // page counters.
                    if ( recebiveis.length() <= 0 )
                    {
                        updateEmptyState();
                        return;
                    }

                    // These values drive the next request. For example, page 2 with total_pages 2
                    // stops the page increment.
                    currentPage = sellerReceivablePage.getInt( "page" );
					totalPages = sellerReceivablePage.getInt( "total_pages" );
                    Gson gson = new Gson();
                    for ( int i = 0; i < recebiveis.length(); ++i )
                    {
                        JSONObject obj = recebiveis.getJSONObject( i );
                        // Each element is turned back into text and deserialized by Gson, then
                        // appended to the shared list.
                        Receivable item = gson.fromJson( obj.toString(), Receivable.class );
                        items.add( item );
                    }

                    // has_more false always sets reachedEnd to true. has_more true sets it to
                    // false only for an appended page, so a first-page result leaves it as it was.
                    if ( sellerReceivablePage.getBoolean( "has_more" ))
                    {
                        if ( nextPage )
                        {
                            reachedEnd = (sellerReceivablePage.getBoolean( "has_more" )) ? false : true;
                        }
                    }
                    else
                    {
                        reachedEnd = (sellerReceivablePage.getBoolean( "has_more" )) ? false : true;
                    }
					// Reattaches the adapter because updateEmptyState detaches it whenever the
					// list was empty.
					if ( recyclerView.getAdapter() != adapter )
					{
						recyclerView.setAdapter( adapter );
					}
					adapter.snapshotItems();
					adapter.notifyDataSetChanged();
					// Lets the scroll listener trigger onUpdate again.
					adapter.resetLoadingFlag();

					recyclerView.setVisibility( View.VISIBLE );
                    // Appends the end row when reachedEnd is set and hides the loaders.
                    updateEmptyState();
                }
                else
                {
                    errMsg = response.getString( "Mensagem" );
                    int errId = response.has( "ErroId" ) ? response.getInt( "ErroId" ) : -1;
					DialogHelper.showErrorWithIcon( getActivity(), status, errMsg, errId );
                    updateEmptyState();
				}

                // Cleared so the same reply is not parsed twice.
                response = null;
			}
            else
            {
                updateEmptyState();
            }
		} 
		catch ( Exception e ) 
		{
			// clearItems empties the same list the fragment holds, so updateEmptyState then shows
			// the empty view.
			adapter.clearItems();
            updateEmptyState();
            Log.e( "ValoresRecargaFragment", "consultaExtratoSucesso: " + e.getMessage(), e.getCause() );
            e.printStackTrace();
		}
	}
    /**
     * Applies the view mode before the list is set up, then wires pull-to-refresh.
     */
    public void initViews()
    {
        applyViewMode();
        setupRecyclerView();

        swipeRefresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                {
                    // A refresh hides the list, empties the shared list and zeroes the page
                    // counters so the reload requests no page. skipNextLoad makes the next
                    // onUpdate do nothing once, and reachedEnd is reset so paging can start again.
                    recyclerView.setVisibility( View.GONE );

                    items.clear();
                    adapter.clearItems();
                    adapter.snapshotItems();
                    adapter.notifyDataSetChanged();
                    adapter.setEofEnabled( true );

                    currentPage = 0;
                    totalPages = 0;
                    loadReceivables( true );

                    skipNextLoad = true;
                    reachedEnd = false;
                }
            }
        });
    }
    /**
     * SUMMARIZED disables scrolling and pull-to-refresh; FULL enables both.
     */
    public enum ViewMode
    {
        SUMMARIZED,
        FULL
    }
    /**
     * Only takes effect when applyViewMode runs, which initViews does once when the view is
     * created.
     */
    public void setViewMode( ViewMode mode )
    {
        viewMode = mode;
    }

    public void applyViewMode()
    {
        if ( viewMode == ViewMode.SUMMARIZED )
        {
            disableRefresh();
        }
        else
        {
            enableRefresh();
        }
    }

	/**
	 * An empty list shows the empty text, detaches the adapter and hides the list; otherwise the
	 * list is shown and, if reachedEnd, the end row is added. Both branches hide the loaders.
	 */
	public void updateEmptyState()
	{
		if ( items.size() == 0 )
		{
            emptyView.setVisibility( View.VISIBLE );

            recyclerView.setAdapter( null );
            recyclerView.setVisibility( View.GONE );

            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    hideLoading();
                }
            };
            // run() executes synchronously on the calling thread.
            task.run();
		}
		else
		{
            emptyView.setVisibility( View.GONE );
			recyclerView.setVisibility( View.VISIBLE );

			if ( reachedEnd )
			{
                addEofItem();
			}

            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    hideLoading();
                }
            };
            task.run();
		}
	}
	/**
	 * Called by the adapter's scroll listener. It does nothing after the last page and uses up a
	 * pending skipNextLoad instead of loading.
	 */
	@Override
	public void onUpdate()
	{
		if ( !reachedEnd )
		{
			if ( !skipNextLoad )
			{
				TransactionTask task = new TransactionTask(
																 new TransactionCallback()
																 {
																	 @Override
																	 public void execute()
																	 {
																		 try
																		 {
																			 // Same page rule as createTask; for example, after
																			 // page 2 of 5, page 3 is requested.
																			 receivableParam.setPage( null );
																			 if ( currentPage > 0 && currentPage < totalPages )
																			 {
																				 currentPage = currentPage + 1;
																				 receivableParam.setPage( currentPage );
																			 }

																			 response = PaymentApi.getInstance( getActivity() ).requestReceivable( receivableParam );
																		 }
																		 catch( Exception ex )
                                                                         {
                                                                             if (ex instanceof javax.net.ssl.SSLPeerUnverifiedException){
                                                                                 CertificateLoader.create( getContext() ).refresh();
                                                                             }
																	     }
																	 }

																	 @Override
																	 public void onSuccess()
																	 {
																		 // Removes the loading row added in onTaskStart, if a
																		 // refresh has not already cleared it.
																		 int loadingIndex = items.lastIndexOf( null );
																		 if ( loadingIndex >= 0 )
																		 {
																			 items.remove( loadingIndex );
																			 adapter.notifyItemRemoved( loadingIndex );
																		 }

																		 // Passing true lets a has_more true reply keep
																		 // reachedEnd false.
																		 handleResponse( true );
																	 }

																	 @Override
																	 public void closeProgress()
                                                                     {
																	 }
																	 @Override
																	 public void onError()
																	 {

																	 }
																	 @Override
																	 public void onTaskStart()
																	 {
																		 // null item is shown as the loading row
																		 items.add( null );
																		 // Notifies only the inserted position so the
																		 // existing rows are not rebound.
																		 adapter.notifyItemInserted( items.size() - 1 );
																	 }
																 }
					);

				// Unlike loadReceivables, this uses execute() rather than the thread pool
				// executor.
				task.execute();
			}
			else
			{
				skipNextLoad = false;
			}
		}
	}
    /**
     * When arguments exist, the stored filter replaces the default one; both factory methods
     * always put one there.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( getArguments() != null )
        {
            receivableParam = getArguments().getParcelable( "com.ws.SellerReceivableParam" );
        }
    }
	/**
	 * Only inflates the layout; views are bound later in onViewCreated.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate(R.layout.seller_extrato_lista_recebiveis_fragment, container, false);
	}
    /**
     * bindViews must come before initViews, whose setup reads every bound view.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );
        bindViews();
        initViews();
    }
	/**
	 * Maps the shared list to three row kinds: receivable rows (type 0), null loading rows (type
	 * 1) and the end marker (type 2).
	 */
	private class ReceivableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
	{
		private List<Receivable> items;
		private UpdateListener loadMoreListener;

		/**
		 * firstVisibleItem holds the layout manager's total item count and lastVisibleItem the
		 * last visible position; both are refreshed on every scroll.
		 */
		private int firstVisibleItem;
		private int lastVisibleItem;
		private boolean loadingMore;
		/**
		 * With 20 items and position 15 last visible, 20 <= 15 + 5 holds, so the next load is
		 * triggered.
		 */
		private int loadMoreThreshold = 5;

		ReceivableAdapter( ArrayList<Receivable> item )
		{
			items = item;
			init();
		}

		/**
		 * Reads recyclerView's layout manager, so the adapter must be built after
		 * setLayoutManager, as setupRecyclerView does.
		 */
		private void init()
		{
			Log.v( "initRecyclerViewAdapter", "Inicializou o ViewAdapter da consulta de recebíveis" );

			final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			recyclerView.addOnScrollListener( new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrolled( RecyclerView recyclerView, int dx, int dy )
				{
					super.onScrolled( recyclerView, dx, dy );

					firstVisibleItem = layoutManager.getItemCount();
					lastVisibleItem = layoutManager.findLastVisibleItemPosition();
					// loadingMore is set after the call and blocks repeats until handleResponse
					// calls resetLoadingFlag. It stays set even when onUpdate skipped the load.
					if ( !loadingMore && ( firstVisibleItem <= lastVisibleItem + loadMoreThreshold ))
					{
						if ( loadMoreListener != null )
						{
							loadMoreListener.onUpdate();
						}

						loadingMore = true;
					}
				}
			});

			snapshotItems();
		}

		@Override
		public int getItemCount()
		{
			return ( items == null ) ? 0 : items.size();
		}
		@Override
		public long getItemId( int position )
		{
			// Ids are positions, so they change when rows are inserted or removed.
			return position;
		}
		@Override
		public int getItemViewType( int position )
		{
			// The null check comes first so isEnd is never called on a loading row.
			if ( items.get( position ) == null )
			{
				return 1;
			}
			else if ( ( (Receivable)items.get( position )).isEnd() )
			{
				return 2;
			}
			else
			{
				return 0;
			}
		}
        public void clearItems()
        {
            items.clear();
        }

        /**
         * Extras read by the details screen: the transaction and the received amount.
         */
        public Bundle buildItemExtras( int position )
        {
            Bundle extras = new Bundle();
            extras.putString( "SellerTransaction", items.get( position ).getTransaction() );
            extras.putDouble( "SellerValorRecebido", items.get( position ).getAmount() );
            return extras;
        }
		public void resetLoadingFlag()
		{
			loadingMore = false;
		}
		@Override
		public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position )
		{
			Log.v( "onBindViewHolder", "position:" + position );

			if ( holder instanceof ReceivableViewHolder )
			{
				final Receivable item = (Receivable) items.get( position );
				ReceivableViewHolder recebivelHolder = (ReceivableViewHolder) holder;
				try
				{
					try
					{
						Log.v( "onBindViewHolder", item.toJson().toString() );
					}
					catch ( JSONException ex )
					{
						ex.printStackTrace();
					}

                    // Opens the details screen by action string, using the position captured when
                    // the row was bound.
                    recebivelHolder.itemRoot.setOnClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View view )
                        {
                            Intent intent = new Intent( "CELCOIN_SELLER_TRANSACTION_DETAILS" ).putExtras( buildItemExtras(position) );
                            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                            startActivity(intent);
                            ActivityHelper.transitionBack( getActivity() );
                        }
                    });

					// Seta o valor recebido
					String recebimento = CurrencyFormatter.format( item.getAmount() );
					recebivelHolder.valueText.setText( recebimento );
					if ( !TextUtils.isEmpty( item.getStatus() ))
					{
                        // valueOf throws IllegalArgumentException for a status with no matching
                        // constant. The catch below logs it, so the title, icon and subtitle are
                        // not set.
                        ReceivableStatus status = ReceivableStatus.valueOf( item.getStatus() );
                        recebivelHolder.titleText.setText( getString(R.string.status_transaction_succeeded) );
                        if (status != null) recebivelHolder.statusIcon.setImageResource( status.getIconResource() );
						if ( item.getStatus().equals( ReceivableStatus.paid.name() ))
						{
							// Converts from yyyy-MM-dd'T'HH:mm:ss to dd/MM/yyyy; a ParseException
							// is caught below and logged.
							String paidAt = DateUtils.convertDateFormat( item.getPaidAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy" );
                            String info = getString(R.string.pagamento_creditado_em) + " " + paidAt;
							recebivelHolder.subtitleText.setText( info );
						}
                        else if ( item.getStatus().equals( ReceivableStatus.canceled.name() ))
                        {
                            String canceledAt = DateUtils.convertDateFormat( item.getCanceledAt(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy" );
                            String info = getString(R.string.pagamento_cancelado_em) + " " + canceledAt;
                            recebivelHolder.subtitleText.setText( info );

                        }
                        else if ( item.getStatus().equals( ReceivableStatus.pending.name() ))
                        {
                            // Pending and scheduled rows both show the expected date under the
                            // same label.
                            String expectedAt = DateUtils.convertDateFormat( item.getExpectedOn(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy" );
                            String info = getString(R.string.pagamento_esperado_em) + " " + expectedAt;
                            recebivelHolder.subtitleText.setText( info );

                        }
                        else if ( item.getStatus().equals( ReceivableStatus.refunded.name() ))
                        {
                            String info = getString(R.string.pagamento_refunded_em);
                            recebivelHolder.subtitleText.setText( info );
                        }
                        else if ( item.getStatus().equals( ReceivableStatus.scheduled.name() ))
                        {
                            String expectedAt = DateUtils.convertDateFormat( item.getExpectedOn(), "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy" );
                            String info = getString(R.string.pagamento_esperado_em) + " " + expectedAt;
                            recebivelHolder.subtitleText.setText( info );
                        }
                        else
                        {
                            recebivelHolder.subtitleText.setText( null );
                        }
					}
					else
					{
						recebivelHolder.subtitleText.setText( "" );
					}
				}
				catch ( ParseException ex )
				{
					Log.e( "ValoresRecargaFragment", ex.getMessage() );
					ex.printStackTrace();
				}
				catch( IllegalArgumentException ex )
				{
					Log.e( "ValoresRecargaFragment", ex.toString() );
				}
			}
			else if ( holder instanceof LoadingViewHolder)
			{
				LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
				loadingViewHolder.progressBar.setIndeterminate(true);
			}
			else if ( holder instanceof EofViewHolder )
			{
                EofViewHolder osVewHolder = (EofViewHolder)holder;
                // Subtracts one so the end marker is not counted; 12 receivables plus the marker
                // give a size of 13, shown as 12.
                osVewHolder.footerText.setText( getString(R.string.Layout_Empty_Fim) + " - " + String.format( getString(R.string.seller_receivables_total_linhas), String.valueOf(items.size() - 1)) );
			}
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType)
		{
			Log.v( "onCreateViewHolder", "viewType:" + viewType );

			RecyclerView.ViewHolder viewHolder = null;
			// View types match getItemViewType; any other value yields a null holder.
			if ( viewType == 0 )
			{
				View view = LayoutInflater.from( parent.getContext()).inflate( R.layout.seller_extrato_lista_recebiveis_item, parent, false );
				viewHolder = new ReceivableViewHolder( view );
			}
			else if ( viewType == 1 )
			{
				View view = LayoutInflater.from( getActivity() ).inflate( R.layout.layout_loading_item, parent, false );
				viewHolder = new LoadingViewHolder( view );
			}
			else if ( viewType == 2 )
			{
				View view = LayoutInflater.from( getActivity() ).inflate( R.layout.layout_eof_receivables, parent, false );
				viewHolder = new EofViewHolder( view );
			}

			return viewHolder;
		}

		public void setLoadMoreListener( UpdateListener listener )
		{
			loadMoreListener = listener;
		}
        public void setEofEnabled( boolean enabled )
        {
        }
        public void snapshotItems()
        {
            List<Receivable> snapshot = new ArrayList<>( items );
        }
	}
	/**
	 * Holder for the null loading row; its spinner is set indeterminate on bind.
	 */
	private static class LoadingViewHolder extends RecyclerView.ViewHolder 
	{
		public ProgressBar progressBar;
		LoadingViewHolder( View view ) 
		{
			super( view );
			progressBar = (ProgressBar) view.findViewById( R.id.progressBar1 );
		}
	}
    private static class EofViewHolder extends RecyclerView.ViewHolder
    {
        public TextView footerText;
        public EofViewHolder( View view )
        {
            super( view );
            footerText = (TextView) view.findViewById( R.id.txt_fim );
        }
    }
    /**
     * Holder for a receivable row; itemRoot is the whole row and receives the click listener.
     */
    public class ReceivableViewHolder extends RecyclerView.ViewHolder
    {
        public final View itemRoot;
        public final TextView titleText;
        public final TextView valueText;
        public final TextView subtitleText;

        public final View itemLayout;

        public final ImageView statusIcon;

        public ReceivableViewHolder( View view )
        {
            super(view);
            itemRoot = view;
            titleText = (TextView) view.findViewById( R.id.extrato_titulo );
            subtitleText = (TextView) view.findViewById( R.id.extrato_subtitulo );
            valueText = (TextView) view.findViewById( R.id.extrato_valor_liquido );
            statusIcon = (ImageView) view.findViewById( R.id.extrato_image );
            itemLayout = view.findViewById( R.id.extrato_item );
        }
    }
}
