/*
 * Binds UploadProgressFragment's views: if the source contains resetButton, a click on it calls
 * target.reset(). The reset method has nothing to undo.
 */
package nl.galvotor.selfideoclip.shared.ui;

import android.view.View;

import butterknife.ButterKnife;

import nl.galvotor.selfideoclip.shared.R;

public class UploadProgressFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final nl.galvotor.selfideoclip.shared.ui.UploadProgressFragment target, Object source) {
    View view;
    // findOptionalView allows layouts without a reset button, matching the @Optional on the
    // fragment's method.
    view = finder.findOptionalView(source, R.id.resetButton);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.reset();
          }
        });
    }
  }

  public static void reset(nl.galvotor.selfideoclip.shared.ui.UploadProgressFragment target) {
  }
}
