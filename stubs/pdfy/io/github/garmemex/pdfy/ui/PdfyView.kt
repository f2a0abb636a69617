/*
 * Stand-in for the pdfy PDF viewer library (not on the registry): fetches a PDF into the app's cache
 * under the given name, renders its pages (PdfyParser) and lists them, each shown through the loader
 * given to PdfyParser.init. A spinner shows until the pages are ready; a PDF that can't be had or
 * read leaves the list empty.
 */
package io.github.garmemex.pdfy.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.github.garmemex.pdfy.PdfyParser
import io.github.garmemex.pdfy.PdfyType
import io.github.garmemex.pdfy.R
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

class PdfyView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val progressBar: View
    private val recyclerView: RecyclerView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pdfy, this, true)
        progressBar = findViewById(R.id.progress_bar)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    fun setPdf(url: String, type: PdfyType, fileName: String) {
        progressBar.visibility = VISIBLE
        val file = File(context.cacheDir, fileName)
        thread {
            val pages = try {
                when (type) {
                    PdfyType.FROM_INTERNET -> URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                }
                PdfyParser.render(context, file)
            } catch (e: IOException) {
                Log.e("PdfyView", "Unable to show $url", e)
                emptyList()
            }
            post {
                progressBar.visibility = GONE
                recyclerView.adapter = PageAdapter(pages)
            }
        }
    }

    private class PageAdapter(private val pages: List<File>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            PdfyParser.loader.load(holder.itemView.findViewById<ImageView>(R.id.image_view), pages[position])
        }

        override fun getItemCount() = pages.size
    }
}
