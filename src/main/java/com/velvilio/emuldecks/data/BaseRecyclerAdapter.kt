/*
 * Generic RecyclerView adapter that keeps a mutable item list and turns each edit into a
 * RecyclerView change notice. Subclasses give the layout for each view type and fill each
 * RecyclerViewHolder in bindData, which gets the item at the bound position. Click and long-click
 * listeners are stored here and attached to a holder's root view when that holder is created.
 */
package com.velvilio.emuldecks.data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T>(context: Context, list: MutableList<T>?) : RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * When a list is passed in, the adapter keeps that list itself rather than a copy, so edits
     * made here also change the caller's list.
     */
    private val mData = list ?: ArrayList()
    private val mInflater = LayoutInflater.from(context)

    private var mClickListener: OnItemClickListener? = null
    private var mLongClickListener: OnItemLongClickListener? = null

    abstract fun getItemLayoutId(viewType: Int): Int

    abstract fun bindData(holder: RecyclerViewHolder, position: Int, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = mInflater.inflate(getItemLayoutId(viewType), parent, false)
        val holder = RecyclerViewHolder(view)

        // Listeners are read only while a holder is created, so a listener set later never reaches
        // holders that already exist. The position is read from layoutPosition when the click
        // happens, so it follows rows moved by earlier inserts or removals.
        mClickListener?.let {
            holder.itemView.setOnClickListener {
                mClickListener!!.onItemClick(holder.itemView, holder.layoutPosition)
            }
        }

        mLongClickListener?.let {
            holder.itemView.setOnLongClickListener {
                mLongClickListener!!.onItemLongClick(holder.itemView, holder.layoutPosition)
                // Returning true marks the long press as handled, so no ordinary click follows it.
                true
            }
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, position, mData[position])
    }

    fun getItem(pos: Int) = mData[pos]

    override fun getItemCount() = mData.size

    open fun setData(list: List<T>?) {
        val items = list?.toList()   // copied first: the list may be mData itself
        mData.clear()
        items?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }

    fun delete(pos: Int) {
        mData.removeAt(pos)
        notifyItemRemoved(pos)
    }

    open fun remove(pos: Int) {
        mData.removeAt(pos)
        notifyItemRemoved(pos)
    }

    fun add(pos: Int, item: T) {
        mData.add(pos, item)
        notifyItemInserted(pos)
    }

    /**
     * Inserting at index 0 keeps the new items in their own order ahead of the old ones:
     * prepending [a, b] to [c] gives [a, b, c]. The whole list is then redrawn.
     */
    open fun prepend(items: List<T>) {
        mData.addAll(0, items)
        notifyDataSetChanged()
    }

    open fun append(items: List<T>) {
        mData.addAll(items)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(itemView: View, pos: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(itemView: View, pos: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener) {
        mLongClickListener = listener
    }
}
