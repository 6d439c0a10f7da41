// Stand-in for androidx.viewbinding.ViewBinding, which no registry here serves.
package androidx.viewbinding;

import android.view.View;

/** A generated binding: it hands out the root view of the layout it bound. */
public interface ViewBinding {
  View getRoot();
}
