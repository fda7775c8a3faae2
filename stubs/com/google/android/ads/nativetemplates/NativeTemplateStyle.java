// Stand-in for the native templates' NativeTemplateStyle: not the real library.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {
    /**
     * Only the main background is kept here; the library's style holds many more.
     */
    ColorDrawable mainBackgroundColor;

    public static class Builder {
        private final NativeTemplateStyle mStyles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            mStyles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return mStyles;
        }
    }
}
