/*
 * Shows one deck. It reads the deck id from the fragment arguments, finds the matching CstDeckInfo
 * in DataManager.decksList and adds one custom button view per stored button id to the frameDeck
 * ConstraintLayout. Each button's fractional CstLocal is clamped, then turned into percent-size
 * and bias constraints. Any button whose info fails to load or whose setup throws is removed from
 * the deck, and the deck is saved. The host activity must be a MainActivity, which supplies devble
 * and shows the background image.
 */
package com.velvilio.emuldecks

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.velvilio.emuldecks.cstbtn.CstDpadButton
import com.velvilio.emuldecks.cstbtn.CstKeyButton
import com.velvilio.emuldecks.cstbtn.CstKnobButton
import com.velvilio.emuldecks.cstbtn.CstMousePad
import com.velvilio.emuldecks.cstbtn.CstSliderButton
import com.velvilio.emuldecks.cstbtn.CustomButton
import com.velvilio.emuldecks.data.DataManager
import com.velvilio.emuldecks.keyinfo.CstBtnType
import com.velvilio.emuldecks.keyinfo.CstDeckInfo
import com.velvilio.emuldecks.keyinfo.CstLocal
import com.velvilio.emuldecks.keyinfo.divLsH
import com.velvilio.emuldecks.keyinfo.divLsV
import com.velvilio.emuldecks.keyinfo.divPrH
import com.velvilio.emuldecks.keyinfo.divPrV

import java.io.File

class DeckFragment : Fragment() {
    /**
     * This is an instance property, so newInstance reads the key from the fragment it has just
     * created before it stores the id under it.
     */
    val ARG_CUSTOMDECK_ID = "emuldecks.deck.id"
    private lateinit var layout : View
    private var deckInfo : CstDeckInfo? = null
    private lateinit var frameDeck : ViewGroup
    private lateinit var tvPageName : TextView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layout = inflater.inflate(R.layout.fragment_deck, container, false)
        frameDeck = layout.findViewById(R.id.frameDeck)
        tvPageName = layout.findViewById(R.id.tvDeckName)
        val bundle = this.arguments
        if(bundle != null){
            // Without the key nothing is loaded: the frame stays empty and the name label and
            // background are left as they are.
            val args = if (bundle.containsKey(ARG_CUSTOMDECK_ID)) bundle else null
            if(args != null){
                val id = args.getInt(ARG_CUSTOMDECK_ID)
                // find returns the first deck with this id, or null if no deck has it.
                deckInfo = DataManager.decksList.find { pageInfo -> pageInfo.id == id }
                if(deckInfo != null){
                    if(deckInfo!!.showName) {
                        tvPageName.visibility = View.VISIBLE
                        tvPageName.text = deckInfo!!.name
                    }else {
                        tvPageName.visibility = View.GONE
                    }
                    // The loop iterates over a copy, so removing failed ids from cstButtonIDs does
                    // not disturb it. The deck is saved once for each id removed.
                    for(btnId in deckInfo!!.cstButtonIDs.toList()){//加载deck中的按键
                        if (!loadCustomButton(btnId)) {
                            deckInfo!!.cstButtonIDs.remove(btnId)
                            DataManager.savePageInfo(deckInfo!!)
                        }
                    }
                    // Orientation comes from the deck's landscape flag, the same flag that chooses
                    // the grid divisions in cstButtonSetLocation.
                    activity?.requestedOrientation = if(deckInfo!!.landscape)ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    if(deckInfo!!.background){
                        // The background is read from filesDir/<deckId>/cstPageBackgroundFileName.
                        // If that file does not exist, setBackgroundImage is not called at all.
                        val path = File(activity?.filesDir,deckInfo!!.id.toString())
                        val file = File(path,DataManager.cstPageBackgroundFileName)
                        if(file.exists())(activity as MainActivity).setBackgroundImage(file.absolutePath)
                    }else{
                        (activity as MainActivity).setBackgroundImage(null)
                    }
                }else{
                    // An id with no matching deck hides the name and clears any background.
                    tvPageName.visibility = View.GONE
                    (activity as MainActivity).setBackgroundImage(null)
                }
            }
        }
        return layout
    }
    @SuppressLint("ClickableViewAccessibility")
    private fun loadCustomButton(btnId : Int) :Boolean{
        // Returns false when no deck is loaded, which also keeps the caller from removing
        // anything.
        val pageId = deckInfo?.id ?: return false
        val info = DataManager.loadCstBtnInfo(pageId, btnId)
        if(info != null){
            try {
                // Simple and Macro both build a CstKeyButton. An unrecognised type yields null,
                // and the method then still returns true, so the id stays in the deck without a
                // view.
                val btn : CustomButton? = when(info.type){
                    CstBtnType.Simple.name -> CstKeyButton(requireActivity(), info, pageId)
                    CstBtnType.Macro.name -> CstKeyButton(requireActivity(), info, pageId)
                    CstBtnType.Slider.name -> CstSliderButton(requireActivity(), info, pageId)
                    CstBtnType.Knob.name -> CstKnobButton(requireActivity(), info, pageId)
                    CstBtnType.Dpad.name -> CstDpadButton(requireActivity(), info, pageId)
                    CstBtnType.MousePad.name ->CstMousePad(requireActivity(), info, pageId)
                    else -> null
                }
                btn?.let {
                    // The button is prepared and given the activity's devble before it is added to
                    // the frame. Its layout params are set only after addView.
                    btn.initUi()
                    btn.devble = ( activity as MainActivity).devble
                    frameDeck.addView(btn)
                    cstButtonSetLocation(btn, info.local)
                }
                return true
            }catch (e:Exception){
                return false
            }
        }
        return false
    }
    private fun cstButtonSetLocation(
        view: View,
        local: CstLocal){
        // CstLocal holds fractions of the frame from 0 to 1. These checks change the object in
        // place, and the changes are not saved here.
        if(local.top < 0f || local.top >= 1f) local.top = 0.0f
        if(local.left < 0f || local.left >= 1f) local.left = 0.0f
        // x and y are the grid divisions for the current orientation. The minimum size is two
        // cells: for example, if x were 20, any width below 0.1 would become 0.1.
        val x = if(deckInfo?.landscape == true)divLsH else divPrH
        val y = if(deckInfo?.landscape == true)divLsV else divPrV
        if(local.width < 2.0f/x || local.width > 1f)local.width = 2.0f/x
        if(local.height < 2.0f/y || local.height > 1f)local.height = 2.0f/y
        // Pulls the button back inside the frame. For example, left 0.9 with width 0.2 becomes
        // left 0.8.
        if((local.left + local.width) > 1f) local.left = 1-local.width
        if((local.top + local.height) > 1f) local.top = 1-local.height
        // Width 0 equals MATCH_CONSTRAINT, so both dimensions are sized by the percent values set
        // below.
        view.layoutParams = ConstraintLayout.LayoutParams(
            0,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        ).apply {
            topToTop = R.id.frameDeck
            bottomToBottom = R.id.frameDeck
            startToStart = R.id.frameDeck
            endToEnd = R.id.frameDeck
            matchConstraintPercentHeight = local.height
            matchConstraintPercentWidth = local.width
            // ConstraintLayout places the view at bias × (1 − size), so bias = top / (1 − height).
            // For example, top 0.3 and height 0.4 give bias 0.5, and the view then spans 0.3–0.7.
            // A full-size view has no free space, so bias 0 avoids dividing by zero.
            verticalBias = if(local.height < 1f) (local.top)/(1-local.height) else 0f
            horizontalBias = if(local.width < 1f) (local.left)/(1-local.width) else 0f
        }
        // Clearing translation and scale leaves the constraints as the only thing deciding the
        // view's on-screen position and size.
        view.translationX = 0f
        view.translationY = 0f
        view.scaleX = 1f
        view.scaleY = 1f
    }
    companion object {
        /**
         * Use this factory so the deck id argument is set; a fragment made directly shows nothing.
         */
        fun newInstance(id: Int): DeckFragment {
            val fragment: DeckFragment = DeckFragment()
            val args = Bundle()
            args.putInt(fragment.ARG_CUSTOMDECK_ID, id)
            fragment.arguments = args
            return fragment
        }
    }
}
