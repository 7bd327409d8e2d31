// Stand-in for the old support library's FragmentManager (com.android.support, beside androidx here): Glide 3
// names it in its signatures and instanceof checks; this app uses the androidx classes and never
// makes one.
package android.support.v4.app;

public class FragmentManager {
}
