package app.network;

import com.evroren.celcoin.R;

/**
 * Texts of the no-connection dialog.
 */
class StringRes {
	static final int title = R.string.sem_conexao_titulo;
	static final int message = R.string.sem_conexao_mensagem;
}
