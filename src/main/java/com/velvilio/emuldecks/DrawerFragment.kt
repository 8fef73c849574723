/*
 * Runs the app's side drawer, which shows the version text, three settings (mouse sensitivity,
 * vibration strength, button sound) and a reorderable list of decks backed by
 * DataManager.decksList. A deck is imported by picking a zip through the system document picker;
 * the archive is unpacked into the app's files directory, its info is loaded and either replaces
 * the list entry with the same id or is inserted at the top. Import, tap, delete and drag all
 * change the shared list, GlobalSetting.cstPageId and the last-deck preference, then save the
 * list. Import, tap and delete also broadcast NOTIFY_UPDATE_DESKLIST, which the receiver
 * registered between onStart and onStop relays as NOTIFY_LOAD_CHOOSEDECK.
 */
package com.velvilio.emuldecks

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvilio.emuldecks.data.BaseRecyclerAdapter
import com.velvilio.emuldecks.data.DataManager
import com.velvilio.emuldecks.data.RecyclerViewHolder
import com.velvilio.emuldecks.keyinfo.CstDeckInfo
import com.velvilio.emuldecks.utils.BtnSound
import com.velvilio.emuldecks.utils.Prefiles
import com.velvilio.emuldecks.utils.ZipUtils
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.zip.ZipInputStream

class DrawerFragment : Fragment() {

    /**
     * Assigned in listgroup_init; the import callback and the delete dialog reach the adapter
     * through it, so they depend on onCreateView having run.
     */
    lateinit var rvList: RecyclerView
    private lateinit var layout: View
    /**
     * Created in onCreateView before the option rows are set up, because the sound switch listener
     * calls play on it; released in onDestroy.
     */
    private lateinit var btnSound: BtnSound

    /**
     * Registered as a property initializer, so it exists before the fragment is created, as the
     * Activity Result API requires. Only an OK result that carries a URI is handled; a cancelled
     * picker changes nothing.
     */
    private val requestLoadZipFile =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if ((result.resultCode == Activity.RESULT_OK)
                && (result.data != null) && (result.data!!.data != null)
            ) {
                try {
                    // Opened read-only; if the resolver gives no descriptor, the lambda returns
                    // and the deck list is left as it was.
                    val pfd = requireContext().contentResolver?.openFileDescriptor(
                        result.data!!.data!!, "r"
                    ) ?: return@registerForActivityResult

                    // The nested use blocks close the zip stream and then the descriptor,
                    // including when the extraction throws.
                    pfd.use { descriptor ->
                        ZipInputStream(FileInputStream(descriptor.fileDescriptor)).use { zis ->
                            // call unzip
                            val path: String = this@DrawerFragment.requireContext().filesDir.absolutePath
                            // The unzip result, converted to Int, is taken as the id of the
                            // imported deck; 0 is treated as nothing imported and skips the rest.
                            val newId = ZipUtils.unzipFiles(zis, path).toInt()
                            zis.closeEntry()
                            if (newId != 0) {
                                // The loaded info must exist and carry the same id as the unzip
                                // result; otherwise the files stay on disk but the list is not
                                // touched.
                                val info =DataManager.loadPageInfo(newId)
                                if (info != null && info.id == newId) {
                                    // replace an existing deck with the same id, otherwise add to list
                                    val idx = DataManager.decksList.indexOfFirst { it.id == newId }
                                    // Example: with list ids [5, 9], importing id 9 overwrites
                                    // index 1 in place; importing id 12 inserts at index 0, giving
                                    // [12, 5, 9]. Both branches save the list.
                                    if (idx>=0) {
                                        DataManager.decksList[idx] = info
                                        DataManager.saveCstPageList()
                                    } else {
                                        DataManager.decksList.add(0, info)
                                        DataManager.saveCstPageList()
                                    }

                                    // The imported deck becomes the current one, both in memory
                                    // and in the stored last-deck preference.
                                    GlobalSetting.cstPageId = newId
                                    Prefiles.putInt(Constants.PREFS_LASTDECK_ID, GlobalSetting.cstPageId)
                                    // A full refresh is used because both the list contents and
                                    // the highlighted row may have changed.
                                    rvList.adapter?.notifyDataSetChanged()

                                    //reset Deck page
                                    activity?.sendBroadcast(Intent(Constants.NOTIFY_UPDATE_DESKLIST))
                                }
                            }
                        } //ZipInputStream
                    }
                } catch (e: FileNotFoundException) {
                    // Errors are only printed; the user gets no message, and any files already
                    // extracted stay.
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_drawer, container, false)
        // Null when the package lookup fails, and the version text then shows that.
        val version: String? = this.getVersionName(requireContext())
        layout.findViewById<TextView>(R.id.tvAppVer).text =
            getString(R.string.app_name) +"  ver:"+ version

        // A view created again replaces the sound player, so the old one is released first.
        if (::btnSound.isInitialized) btnSound.release()
        // Any earlier player has been released just above, so only this instance is live.
        btnSound = BtnSound(requireContext())
        btnSound.setfile(null)

        // Options are wired first; listgroup_init then assigns rvList and attaches the drag
        // helper.
        optiongroup_init(layout)
        listgroup_init(layout)
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player created in the latest onCreateView.
        btnSound.release()
    }

    //<editor-fold desc="Custom List Adapter">
    inner class CustomListAdapter(context: Context, val list: ArrayList<CstDeckInfo>) :
        BaseRecyclerAdapter<CstDeckInfo>(context, list) {

        /**
         * Every row uses the same cell layout whatever the view type.
         */
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_listcell
        }

        /**
         * The row whose id equals GlobalSetting.cstPageId is drawn dark gray with the choose and
         * delete icons shown; every other row is light gray with both icons gone. Only the current
         * row gets the delete listener.
         */
        override fun bindData(holder: RecyclerViewHolder, position: Int, item: CstDeckInfo) {
            val ivChoose = holder.getImageView(R.id.ivChoose)
            val tvDeckName = holder.getTextView(R.id.tvDeckName)
            val ivDelete = holder.getImageView(R.id.ivDelete)

            tvDeckName.text = item.name
            if (GlobalSetting.cstPageId == item.id) {
                tvDeckName.setTextColor(Color.DKGRAY)
                ivChoose.visibility =
                    View.VISIBLE
                ivDelete.visibility = View.VISIBLE
                ivDelete.setOnClickListener(this.deleteClickListener)
            } else {
                tvDeckName.setTextColor(Color.LTGRAY)
                ivChoose.visibility =
                    View.GONE
                ivDelete.visibility = View.GONE
            }
        }

        /**
         * Moves one item by repeated neighbour swaps. Example: [A, B, C, D] from 0 to 2 gives [B,
         * A, C, D] then [B, C, A, D]; from 3 to 1 gives [A, B, D, C] then [A, D, B, C]. The list
         * is the DataManager.decksList object passed in, so the saved order follows the drag. The
         * list is saved on every move callback, one callback per position step.
         */
        fun onItemMove(fromPos: Int, toPos: Int) {
            // swap items in the list
            if (fromPos < toPos) {
                for (i in fromPos until toPos) {
                    Collections.swap(list, i, i + 1)
                }
            } else {
                for (i in fromPos downTo toPos + 1) {
                    Collections.swap(list, i, i - 1)
                }
            }
            DataManager.saveCstPageList()
            // Notifies about an item that has been moved.
            notifyItemMoved(fromPos, toPos)
        }

        /**
         * Asks for confirmation, then removes the current deck. Cancel only closes the dialog.
         */
        private  val  deleteClickListener=
            View.OnClickListener { v->
                val view = this@DrawerFragment.layoutInflater.inflate(R.layout.dialog_base, null)
                view.findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.svg_custom)
                view.findViewById<TextView>(R.id.tvTitleText).text = getString(R.string.dialog_title_delete)
                view.findViewById<TextView>(R.id.tvMessage).text = getString(R.string.dialog_info_delete)
                val dialog = AlertDialog.Builder(requireActivity())
                    .setView(view)
                    .setPositiveButton(
                        android.R.string.ok
                    ) { di, i ->
                        di.dismiss()
                        // The deck is found by the current id rather than by the clicked row,
                        // which matches because only the current row shows this icon.
                        val idx = DataManager.decksList.indexOfFirst { it.id == GlobalSetting.cstPageId }
                        DataManager.decksList.removeAt(idx)
                        DataManager.saveCstPageList()
                        // 0 leaves no deck current; the import path uses the same 0 to mean no
                        // deck, so no row is highlighted after the refresh.
                        GlobalSetting.cstPageId = 0
                        Prefiles.putInt(Constants.PREFS_LASTDECK_ID, GlobalSetting.cstPageId)
                        rvList.adapter?.notifyDataSetChanged()

                        //reset Deck page
                        this@DrawerFragment.activity?.sendBroadcast(Intent(Constants.NOTIFY_UPDATE_DESKLIST))
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                dialog.show()
            }

    }

    //</editor-fold>

    //<editor-fold desc="ListItemClickListener">
    /**
     * list item click Listener
     */
    private inner class ListItemClickListener(var adapter: CustomListAdapter, var fragment: Fragment) :
        BaseRecyclerAdapter.OnItemClickListener {

        /**
         * Tapping any row makes that deck current and stores its id. All rows are redrawn because
         * the old and new highlighted rows both change; then the deck page is told to reload.
         */
        override fun onItemClick(itemView: View, pos: Int) {
            val data = adapter.getItem(pos)
            //change
            GlobalSetting.cstPageId= data.id
            Prefiles.putInt(Constants.PREFS_LASTDECK_ID, data.id)

            adapter.notifyDataSetChanged()

            //reset Deck page
            requireActivity().sendBroadcast(Intent(Constants.NOTIFY_UPDATE_DESKLIST))
        }
    }
    //</editor-fold>

    //get current Version Name
    private fun getVersionName(context: Context): String? {
        // Returns the versionName from the package info, or null when this package cannot be
        // found.
        var versionName: String? = null
        try {
            val pi = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    // option group init
    private fun optiongroup_init(layout: View) {
        // Each option item is its own ViewGroup reusing the child ids tvTitle, sbValue and
        // swOnOff, so every lookup is scoped to one item.
        val optionView = layout.findViewById<ViewGroup>(R.id.groupOption1)
        //item Mouse Sense
        optionView.findViewById<ViewGroup>(R.id.itemMouseSens).let {
            val tvTitle = it.findViewById<TextView>(R.id.tvTitle)
            tvTitle?.text = getString(R.string.setting_mousesenc)

            val sbValue = it.findViewById<SeekBar>(R.id.sbValue)
            sbValue?.apply {
                // The stored value is used when it lies within sensitivityMin..sensitivityMax;
                // otherwise the bar shows the default.
                max = Constants.sensitivityMax
                progress = Prefiles.getInt(Constants.PREFS_SENS_MOUSE, Constants.sensitivityDefault)
                if (progress < Constants.sensitivityMin || progress > Constants.sensitivityMax) {
                    progress = Constants.sensitivityDefault
                }
                // Stops the drawer layout from taking the drag as a drawer gesture. Returning
                // false lets the seek bar still handle the touch. The cast requires the host
                // activity to be MainActivity.
                setOnTouchListener {vw: View, event: MotionEvent? ->
                    (activity as MainActivity).drawerLayout.requestDisallowInterceptTouchEvent(true)
                    return@setOnTouchListener false
                }
                // The new value is applied only when the finger lifts, not on each progress step.
                this.setOnSeekBarChangeListener(this@DrawerFragment.MouseSensSeekBarListener())
            }

        }

        //item vibrator
        optionView.findViewById<ViewGroup>(R.id.itemVibAmp).let {
            val tvTitle = it.findViewById<TextView>(R.id.tvTitle)
            tvTitle?.text = getString(R.string.setting_vibration)

            val sbValue = it.findViewById<SeekBar>(R.id.sbValue)
            sbValue?.apply {
                max = Constants.amplitudeMax
                // The stored value itself is range-checked, because setting progress already
                // clamps it into 0..max. Example: a stored -5 becomes the default rather than 0.
                val storedAmplitude = Prefiles.getInt(Constants.PREFS_VIBRATE_AMPLITUDE, Constants.amplitudeDefault)
                progress = storedAmplitude
                if (storedAmplitude !in 0..Constants.amplitudeMax) {
                    progress = Constants.amplitudeDefault
                }
                // Same drawer interception guard as the sensitivity bar.
                setOnTouchListener {  vw: View, event: MotionEvent? ->
                    (activity as MainActivity).drawerLayout.requestDisallowInterceptTouchEvent(true)
                    return@setOnTouchListener  false
                }
                this.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    }

                    // The amplitude is not stored or set in GlobalSetting here; it leaves this
                    // fragment only as the USER_SET_VIBRATOR broadcast carrying the value in
                    // EXTRA_VALUEPARA.
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        seekBar?.apply {
                            if (this.progress >= 0 && this.progress <= Constants.amplitudeMax) {
                                val intent = Intent(Constants.USER_SET_VIBRATOR)
                                intent.putExtra(Constants.EXTRA_VALUEPARA, this.progress)
                                this@DrawerFragment.activity?.sendBroadcast(intent)
                            }
                        }
                    }
                })
            }
        }

        //item sound enable
        optionView.findViewById<ViewGroup>(R.id.itemSoundEnable).let {
            val tvTitle = it.findViewById<TextView>(R.id.tvTitle)
            tvTitle?.text = getString(R.string.setting_sound)

            val swOnOff = it.findViewById<Switch>(R.id.swOnOff)
            swOnOff.apply {
                // The initial state is set before the listener is attached, so showing the drawer
                // neither saves nor plays a sound.
                this.isChecked= GlobalSetting.soundenable
                this.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(btn: CompoundButton?, isChecked: Boolean) {
                        GlobalSetting.soundenable = isChecked
                        Prefiles.putBoolean(Constants.PREFS_SOUND_ENABLE, isChecked)
                        // Plays a sample click only when sound is turned on, so the user hears the
                        // effect at once.
                        if (isChecked) btnSound.play()
                    }
                })
            }
        }

    }

    //Mouse Speed SeekBar Listener
    private inner class MouseSensSeekBarListener : SeekBar.OnSeekBarChangeListener {
        /**
         * Only the release of the bar acts; intermediate progress is ignored.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(bar: SeekBar) {
            // An in-range value updates GlobalSetting.sensMouse for the running session and the
            // preference for later launches. Out-of-range values are dropped.
            if (bar.progress >= Constants.sensitivityMin && bar.progress <= Constants.sensitivityMax) {
                GlobalSetting.sensMouse= bar.progress
                Prefiles.putInt(Constants.PREFS_SENS_MOUSE, bar.progress)
            }
        }
    }


    // List view Init
    private fun listgroup_init(layout: View) {
        val mlayout = layout.findViewById<ViewGroup>(R.id.groupList)

        // list Add button
        val ivAdd = mlayout.findViewById<ImageView>(R.id.ivAdd)
        // The positive button opens the document picker limited to zip files, and the chosen file
        // arrives in requestLoadZipFile.
        ivAdd.setOnClickListener { v: View? ->
            val view = this.layoutInflater.inflate(R.layout.dialog_base, null)
            view.findViewById<ImageView>(R.id.ivTitleImage).setImageResource(R.drawable.svg_custom)
            view.findViewById<TextView>(R.id.tvTitleText).text = getString(R.string.dialog_title_newdeck)
            view.findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
            val dialog = AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(
                    R.string.dialog_newdeck_file
                ) { di, i ->
                    di.dismiss()
                    val intent  = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    //mime: application/zip
                    intent.setType("application/zip")
                    intent.putExtra(Intent.EXTRA_TITLE, "*.zip")
                    requestLoadZipFile.launch(intent)
            }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
            dialog.show()
        }

        // for item recyclerview ViewHolder Adapter
        rvList = mlayout.findViewById<RecyclerView>(R.id.rvList)
        // The adapter wraps DataManager.decksList itself, so import, delete and drag edits appear
        // in the rows and in what saveCstPageList writes.
        val adapter = CustomListAdapter(
            requireContext(), DataManager.decksList
        )
        adapter.setOnItemClickListener(ListItemClickListener(adapter, this))
        rvList.adapter = adapter

        val manager: RecyclerView.LayoutManager = LinearLayoutManager(
            this@DrawerFragment.context
        )
        rvList.layoutManager = manager
        rvList.addItemDecoration(DividerItemDecoration(this@DrawerFragment.context, DividerItemDecoration.VERTICAL))

        //itemtouch Helper for move item
        itemTouchHelper.attachToRecyclerView(rvList)
    }

    /**
     * Allows only up and down dragging. Swipe flags are 0, so onSwiped is never called. As a
     * property it already exists when listgroup_init attaches it.
     */
    private val itemTouchHelper= ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            (recyclerView.adapter as? CustomListAdapter)?.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
            // Returning true tells the helper the move was accepted, so the drag continues from
            // the new position.
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    })

    // reload the chosen deck when the deck list changes
    private val broadcastReceiver: BroadcastReceiver = object :BroadcastReceiver(){
        // Relays every NOTIFY_UPDATE_DESKLIST as NOTIFY_LOAD_CHOOSEDECK. It runs only while the
        // fragment is started, so updates sent while it is stopped are not relayed.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Constants.NOTIFY_UPDATE_DESKLIST== action ){
                this@DrawerFragment.activity?.sendBroadcast(Intent(Constants.NOTIFY_LOAD_CHOOSEDECK))
            }
        }
    }

    /**
     * Registering here and unregistering in onStop keeps the two calls paired for each start.
     */
    override fun onStart() {
        super.onStart()
        // Register the broadcast receiver
        context?.let { app ->
            val intentFilter = IntentFilter()
            intentFilter.addAction(Constants.NOTIFY_UPDATE_DESKLIST)
            // From API 33 on, a receiver registered at runtime must declare an export flag. Only
            // this app sends the action, so the receiver is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(this.broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)

            } else {
                // On older versions ContextCompat carries the same not-exported flag.
                ContextCompat.registerReceiver(app, this.broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
            }
        }
    }

    /**
     * Removes the registration made in onStart.
     */
    override fun onStop() {
        super.onStop()
        // Unregister the broadcast receiver
        context?.let { app ->
            app.unregisterReceiver(this.broadcastReceiver)
        }
    }
}
