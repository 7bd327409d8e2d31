/*
 * Holds one mutable boolean that stays false until setEnabled changes it.
 */
package app.network;

public class FlagHolder {
    private boolean enabled = false;

    public boolean getEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }
}
