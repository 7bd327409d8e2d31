package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * EditText that records every TextWatcher added to it, so that all of them can be removed at once
 * with clearWatchers.
 */
public class ExtendedEditText extends androidx.appcompat.widget.AppCompatEditText {
    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs); //repassa o contexto e os atributos ao construtor da superclasse.
    }

    private ArrayList<TextWatcher> watchers = null;//lista para armazenar os TextWatcher registrados.
    //A lista é inicializada como null para evitar alocação desnecessária de memória

    public void clearWatchers() { //remoção dos TextWatcher
        if (watchers != null) {
            for (TextWatcher watcher : watchers) {
                // The superclass method is called so that the override below does not edit the
                // list while this loop iterates over it.
                super.removeTextChangedListener(watcher);//chama a versão da superclasse
                //do método para garantir que o watcher seja realmente removido.
            }
            watchers.clear();//limpa a lista para liberar o conteúdo armazenado.
            watchers = null;//define como null para que a memória seja coletada pelo garbage collector.
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) { //adição de novos TextWatcher
        // The list is created only when the first watcher arrives.
        if (watchers == null) {
            watchers = new ArrayList<>();
        }
        watchers.add(watcher);
        super.addTextChangedListener(watcher);//chama a versão da superclasse do método
        // para registrar o watcher
    }

    @Override//substitui o método removeTextChangedListener da superclasse
    public void removeTextChangedListener(TextWatcher watcher) {
        //lembrando que um textWatcher é um listener/observador que acompanha os eventos
        //que acontecem quando a caixa de texto muda(teclado apertado, background selecionado, etc)
        if (watchers != null) {
            int index = watchers.indexOf(watcher);//procura o watcher na lista armazenada de observadores
            if (index >= 0) {
                // Removes only the first matching entry, so a watcher added twice stays tracked
                // once.
                watchers.remove(index);
            }
        }
        // Always delegated, so a watcher that is not tracked is still removed from the view.
        super.removeTextChangedListener(watcher); //chama a versão original de remoção do watcher
    }
}
