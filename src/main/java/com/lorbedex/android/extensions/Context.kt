/*
 * Extension functions on Context that show a toast, look up a drawable id by name, start call, map
 * and browser intents, and build a date picker that stops at today. Each takes an explicit context
 * that defaults to the receiver's applicationContext, and all work goes through that parameter.
 * The three intent launchers start an activity only when resolveActivity finds one to handle the
 * intent.
 */
package com.lorbedex.android.extensions

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import cafe.adriel.kbus.KBus
import com.lorbedex.android.events.OnExternalLinkClicked
import java.util.Calendar
import java.util.Date


fun Context.toast(context: Context  = applicationContext, message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, message, duration).show()
}

fun Context.getDrawableByName(context: Context  = applicationContext, name: String): Int? {
    // getIdentifier returns 0 when no drawable has that name, so callers get 0 rather than null.
    return context.resources.getIdentifier(name, "drawable", context.packageName)
}

fun Context.openPhone(context: Context  = applicationContext, number: String) {

    // ACTION_CALL places the call directly instead of only opening the dialer.
    val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$number"))

    // A SecurityException, such as one from a missing call permission, is logged and not rethrown.
    try {
        if (intent.resolveActivity(context.packageManager ) != null) {
            context.startActivity(intent)
        }
    } catch (e: SecurityException) {
        Log.e("extension Context", e.localizedMessage)
    }
}

fun Context.openDirection(context: Context  = applicationContext, name: String, address: String) {
    // Encoding the address keeps spaces and ampersands from breaking the query, and z=16 sets the
    // zoom.
    val gmmIntentUri = Uri.parse("geo:0.0,0.0?q=" + Uri.encode(address) + "&z=16")
    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
    if (mapIntent.resolveActivity(context.packageManager) != null) {
        context.startActivity(mapIntent)
    }
}

fun Context.openExternalUrl(context: Context  = applicationContext, url: String) {

    // The event is posted before the resolve check, so subscribers hear of the click even when no
    // app can open the URL.
    KBus.post(OnExternalLinkClicked(url))
    
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    }
}

fun Context.getDatePicker(context: Context  = applicationContext, listener: DatePickerDialog.OnDateSetListener?, date: Date? = Date()): DatePickerDialog {

    val calendar = Calendar.getInstance()
    // A null date falls back to the current moment.
    calendar.time = date ?: Date()
    val year = calendar.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
    val month = calendar.get(Calendar.MONTH);
    val day = calendar.get(Calendar.DAY_OF_MONTH);

    val datePickerDialog = DatePickerDialog(context, listener, year, month, day)

    val datePicker = datePickerDialog.datePicker
    val c = Calendar.getInstance()
    // maxDate is set to the current time, so dates after today cannot be chosen.
    datePicker.maxDate = c.timeInMillis

    return datePickerDialog
}
