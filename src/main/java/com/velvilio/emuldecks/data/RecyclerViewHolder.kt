/*
 * View holder that caches child views by id, so each id is searched in the item layout only once
 * per holder rather than on every bind. The typed getters cast the cached view, and the set
 * methods change a child and return the holder so that calls can be chained.
 */
package com.velvilio.emuldecks.data

import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

@Suppress("unused")
class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Keyed by view id. A holder keeps the same itemView for its whole life, so cached entries
     * stay valid across rebinds.
     */
    private val mViews = SparseArray<View?>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewById(viewId: Int): T {
        var view = mViews.get(viewId)
        // A missing id is stored as null, so it is searched for again on each call.
        if (view == null) {
            view = itemView.findViewById(viewId)
            mViews.put(viewId, view)
        }

        return view as T
    }

    fun getView(viewId: Int): View {
        return findViewById(viewId)
    }

    fun getTextView(viewId: Int): TextView {
        // The cast throws ClassCastException if the id names a view of another type.
        return getView(viewId) as TextView
    }

    fun getButton(viewId: Int): Button {
        return getView(viewId) as Button
    }

    fun getImageView(viewId: Int): ImageView {
        return getView(viewId) as ImageView
    }

    fun getImageButton(viewId: Int): ImageButton {
        return getView(viewId) as ImageButton
    }

    fun getEditText(viewId: Int): EditText {
        return getView(viewId) as EditText
    }

    fun setText(viewId: Int, value: String): RecyclerViewHolder {
        findViewById<TextView>(viewId).text = value

        return this
    }

    fun setBackground(viewId: Int, resId: Int): RecyclerViewHolder {
        findViewById<View>(viewId).setBackgroundResource(resId)

        return this
    }

    fun setClickListener(viewId: Int, listener: View.OnClickListener): RecyclerViewHolder {
        findViewById<View>(viewId).setOnClickListener(listener)

        return this
    }

}
