/*
 * Shows a progress dialog whose content comes from layout_progress_dialog, over a transparent
 * window background. show adds the fragment to the caller's transaction and commits it. On
 * teardown, the root's children are detached before the superclass cleanup runs.
 */
package app.dict.popup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravonex.med.dic.R

/**
 * DialogFragment实现
 */
class ProgressDialogFragment : DialogFragment() {

    /**
     * The transaction is committed here, so the caller must not commit it again; the return value
     * is the commit's id.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        transaction.add(this, tag)
        return transaction.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        //设置背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val root = inflater.inflate(R.layout.layout_progress_dialog, container, false)
        return root
    }

    override fun onDestroyView() {
        val root = view
        if (root is ViewGroup) {
            (root as ViewGroup).removeAllViews()
        }
        super.onDestroyView()
        clearCache()
    }

    fun clearCache(){
        cache?.clear()
    }

    private var cache: HashMap<Any, Any?>? = null
}
