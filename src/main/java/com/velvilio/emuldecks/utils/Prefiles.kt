/*
 * Wraps one SharedPreferences file behind a global object, storing strings, booleans, ints and
 * serializable objects. init must be called before any other member, since prefs and editor are
 * lateinit. Every put writes through the single editor and commits synchronously. Objects become
 * Java-serialized bytes stored as Base64 strings, and are read back by reversing both steps.
 */
package com.velvilio.emuldecks.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.StreamCorruptedException

import kotlin.text.Charsets

object Prefiles {
  private lateinit var prefs : SharedPreferences
  private lateinit var editor : SharedPreferences.Editor
  fun init(context: Context,prefsname:String,mode:Int){
    prefs = context.getSharedPreferences(prefsname, mode)
    editor = prefs.edit()
  }

  /**
   * Returning the object lets puts be chained, as in putString(a, x).putInt(b, 1).
   */
  fun putString(key:String?,value:String?): Prefiles {
    editor.putString(key, value)
    editor.commit()
    return this
  }

  fun getString(key: String?, defaultVal: String? = null): String? {
    return prefs.getString(key, defaultVal)
  }

  fun putBoolean(key:String?,value:Boolean): Prefiles {
    editor.putBoolean(key, value)
    editor.commit()
    return this
  }

  fun getBoolean(key: String?, defaultVal: Boolean): Boolean {
    return prefs.getBoolean(key, defaultVal)
  }

  fun putInt(key:String?,value:Int): Prefiles {
    editor.putInt(key, value)
    editor.commit()
    return this
  }

  fun getInt(key: String?, defaultVal: Int): Int {
    return prefs.getInt(key, defaultVal)
  }


  fun putObject(key: String?, anyobject: Any?) {
    val baos = ByteArrayOutputStream()
    var oos: ObjectOutputStream? = null
    try {
      oos = ObjectOutputStream(baos)
      oos.writeObject(anyobject)
      val bObject = baos.toByteArray()
      // DEFAULT Base64 may insert line breaks; getObject decodes with the same flag, so the round
      // trip matches.
      val encoded = Base64.encode(bObject, Base64.DEFAULT)
      editor.putString(key, encoded.toString(Charsets.UTF_8))
      editor.commit()
    } catch (e: IOException) {
      e.printStackTrace()
    } finally {
      try {

        baos.close()
        oos?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }



  @Suppress("UNCHECKED_CAST")
  fun <T> getObject(key: String?, clazz: Class<T>?): T? {
    if (prefs.contains(key)) {
      val productBase64 = prefs.getString(key, null)
      val bytes = Base64.decode(productBase64, Base64.DEFAULT)
      var obj: Any? = null

      var bais: ByteArrayInputStream? = null
      var ois: ObjectInputStream? = null

      try {
        bais = ByteArrayInputStream(bytes)
        ois = ObjectInputStream(bais)
        obj = ois.readObject()
        // The cast is unchecked because T is erased, so a stored object of another type is not
        // caught here and surfaces as a ClassCastException at the caller.
        return obj as T
      } catch (e: StreamCorruptedException) {
        e.printStackTrace()
      } catch (e: IOException) {
        e.printStackTrace()
      } catch (e: ClassNotFoundException) {
        e.printStackTrace()
      } finally {
        try {
          bais?.close()
          ois?.close()
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }
      // Any caught read or deserialization error yields null, the same as a missing key.
      return null


    }
    return null
  }





}
