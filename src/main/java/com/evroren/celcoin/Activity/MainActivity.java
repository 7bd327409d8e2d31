package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.ClassesAuxiliares.UrlBroadcastReceiver;
import com.evroren.celcoin.Fragments.MainBonusFragment;
import com.evroren.celcoin.Fragments.MainPixFragment;
import com.evroren.celcoin.Fragments.MainRetiradaFragment;
import com.evroren.celcoin.Fragments.MainTransacoesFragment;
import com.evroren.celcoin.R;

import app.session.InAppMessageManager;
import app.session.SessionManager;

import java.util.ArrayList;

/**
 * The home screen (action CELCOIN_PRINCIPAL): one tab each for services, Pix, withdrawals and
 * bonus, the in-app messages meant for the user's home, and an options menu of the screens that
 * hang off it.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        MainTransacoesFragment.OnMainTransacoesInteractionsListener,
        MainPixFragment.OnMainPixInteractionsListener,
        MainRetiradaFragment.OnMainRetiradaInteractionsListener,
        MainBonusFragment.MainBonusListener {

    private TabLayout tabs;

    /**
     * Fragments asked for while the state was saved; they are shown on the next resume.
     */
    private final ArrayList<Fragment> queuedFragments = new ArrayList<>();
    private final ArrayList<Integer> queuedContainers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabs = findViewById(R.id.main_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.main_tab_transacoes));
        tabs.addTab(tabs.newTab().setText(R.string.main_tab_pix));
        tabs.addTab(tabs.newTab().setText(R.string.main_tab_retirada));
        tabs.addTab(tabs.newTab().setText(R.string.main_tab_bonus));
        tabs.addOnTabSelectedListener(this);

        if (savedInstanceState == null) {
            showTab(0);
        }

        new InAppMessageManager(this).updateInAppMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshServices();
        // Shows a pending in-app message whose location is the user's home.
        new InAppMessageManager(this).showPendingMessage(this, new Intent(UrlBroadcastReceiver.URLS[0]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.main_menu_configuracoes:
                intent = new Intent(this, ConfiguracaoActivity.class);
                break;
            case R.id.main_menu_extrato:
                intent = new Intent(this, ExtratoSumarizadoActivity.class);
                break;
            case R.id.main_menu_deposito:
                // as the services tab opens it: back from the deposit menu returns home
                intent = new Intent(this, DepositoActivity.class).putExtra("otherContext", "mainActivity");
                break;
            case R.id.main_menu_vender:
                intent = new Intent(this, SellerMainActivity.class);
                break;
            case R.id.main_menu_gerenciar_negocio:
                intent = new Intent(this, GerenciarNegocioActivity.class);
                break;
            case R.id.main_menu_limites_operacao:
                intent = new Intent(this, RegraLimiteOperacoesActivity.class);
                break;
            case R.id.main_menu_perguntas_frequentes:
                intent = new Intent(this, PerguntasFrequentesActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        ActivityHelper.applyTransition(this);
        return true;
    }

    /**
     * Once the user's registration is at hand, the services tab lists every service it opens.
     */
    private void refreshServices() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MainTransacoesFragment");
        if (fragment instanceof MainTransacoesFragment && SessionManager.getCadastroUsuario() != null) {
            ((MainTransacoesFragment) fragment).refreshServices();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        while (!queuedFragments.isEmpty()) {
            showFragmentOrQueue(queuedContainers.remove(0), queuedFragments.remove(0));
        }
    }

    /**
     * Shows a fragment in the given container, or as a dialog for the container -1. While the
     * screen's state is saved nothing can be shown, so the fragment waits for the next resume.
     */
    public void showFragmentOrQueue(int containerId, Fragment fragment) {
        if (getSupportFragmentManager().isStateSaved()) {
            queuedContainers.add(containerId);
            queuedFragments.add(fragment);
        } else if (containerId == -1) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

    private void showTab(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new MainPixFragment();
                break;
            case 2:
                fragment = new MainRetiradaFragment();
                break;
            case 3:
                fragment = new MainBonusFragment();
                break;
            default:
                fragment = new MainTransacoesFragment();
                break;
        }
        showFragmentOrQueue(R.id.main_container, fragment);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * A pull to refresh on a tab: the in-app messages are asked for again, the services are listed
     * anew, and the tab's spinner stops.
     */
    @Override
    public void onFragmentVisible(String tag) {
        new InAppMessageManager(this).updateInAppMessage();
        refreshServices();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment instanceof MainTransacoesFragment) {
            ((MainTransacoesFragment) fragment).hideRefresh();
        } else if (fragment instanceof MainPixFragment) {
            ((MainPixFragment) fragment).hideRefresh();
        } else if (fragment instanceof MainRetiradaFragment) {
            ((MainRetiradaFragment) fragment).hideRefresh();
        } else if (fragment instanceof MainBonusFragment) {
            ((MainBonusFragment) fragment).hideRefresh();
        }
    }

    @Override
    public void requestRefresh(String classe) {
        onFragmentVisible(classe);
    }

    /**
     * The tab starts the screen it had put aside itself; the home screen has nothing to resume.
     */
    @Override
    public void resumePendingAction() {
    }

    /**
     * The home screen runs no task of its own that a tap could stack screens on.
     */
    @Override
    public boolean isProcessing() {
        return false;
    }
}
