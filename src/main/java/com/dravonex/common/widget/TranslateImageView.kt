package com.dravonex.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.storage.StoragePaths
import com.googlecode.tesseract.android.TessBaseAPI

class TranslateImageView: AppCompatImageView {
    // The shorter constructors delegate to the full one and then initialise the OCR engine once more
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
        baseApi = TessBaseAPI()
        // Each call replaces baseApi with a new engine that reads "eng" data from the documents
        // directory.
        baseApi!!.init(StoragePaths.getDocumentsDir(), "eng")
    }

    /**
     * This initializer runs before the constructor bodies, so it never clears the engine set by
     * initOcr.
     */
    private var baseApi: TessBaseAPI? = null
}
