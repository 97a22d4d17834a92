package com.dravonex.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.storage.StoragePaths
import com.googlecode.tesseract.android.TessBaseAPI

class TranslateImageView: AppCompatImageView {
    // The shorter constructors delegate to the full one and then call initOcr, which keeps the existing engine
    constructor(context:Context): this(context, null, 0) {
        initOcr()
    }

    constructor(context:Context, attrs:AttributeSet): this(context, attrs, 0) {
        initOcr()
    }

    constructor(context:Context, attrs:AttributeSet?, defStyle:Int): super(context, attrs, defStyle) {
        initOcr()
    }

    private fun initOcr() {
        if (baseApi != null) return
        baseApi = TessBaseAPI()
        // When no engine exists, a new one is created that reads "eng" data from the documents
        // directory.
        baseApi!!.init(StoragePaths.getDocumentsDir(), "eng")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initOcr()
    }

    override fun onDetachedFromWindow() {
        baseApi?.end()
        baseApi = null
        super.onDetachedFromWindow()
    }

    /**
     * This initializer runs before the constructor bodies, so it never clears the engine set by
     * initOcr.
     */
    private var baseApi: TessBaseAPI? = null
}
