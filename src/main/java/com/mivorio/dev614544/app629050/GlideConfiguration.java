package com.mivorio.dev614544.app629050;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public final void a(f_2 approximateImageSize) {
        // Prefers ARGB_8888 decoding, which uses four bytes per pixel including alpha.
        approximateImageSize.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
