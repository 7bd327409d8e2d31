package app.network;

import com.evroren.celcoin.R;

/**
 * Icons of the no-connection dialogs.
 */
class IconRes {
	static final int principal = R.drawable.ic_sem_conexao;
	static final int wifi = R.drawable.ic_wifi;
}
