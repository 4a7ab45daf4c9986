package com.cyvotix.validador.utils

import android.content.Context
import java.io.File

/**
 * Utilitário para acessar as imagens faciais de passageiros guardadas em
 * `filesDir/facial_passengers`.
 */
object FacialImageUtils {

    /**
     * Lista todos os arquivos de imagem facial de passageiros.
     * Retorna lista vazia se o diretório não existir.
     *
     * @param context Contexto Android para acessar filesDir.
     * @return Lista de arquivos de imagem no diretório facial_passengers.
     */
    fun getFacialPassengersImages(context: Context): List<File> {
        val imagesDir = File(context.filesDir, "facial_passengers")
        // A missing folder, or a path that is a plain file, gives an empty list. listFiles
        // returning null on an I/O error also gives an empty list.
        if (!imagesDir.exists() || !imagesDir.isDirectory) return emptyList()
        return imagesDir.listFiles()?.filter { file ->
            file.isFile &&
                (file.name.endsWith(".jpg", ignoreCase = true) ||
                    file.name.endsWith(".jpeg", ignoreCase = true) ||
                    file.name.endsWith(".png", ignoreCase = true))
        } ?: emptyList()
    }

    /**
     * Retorna o arquivo local da imagem facial de um passageiro.
     *
     * @param context Contexto Android.
     * @param fileNameWithoutExtension Nome do arquivo sem extensão.
     * @return O arquivo encontrado, ou `null` se não existir.
     */
    fun getFacialPassengerImageFile(context: Context, fileNameWithoutExtension: String): File? {
        val folder = File(context.filesDir, "facial_passengers")
        if (!folder.exists() || !folder.isDirectory) return null

        // Busca por extensões comuns
        val extensions = listOf(".jpg", ".jpeg", ".png", ".JPG", ".JPEG", ".PNG")
        // Tries the extensions in a fixed order, so when both "id.jpg" and "id.png" exist, the
        // .jpg wins.
        for (ext in extensions) {
            val candidate = File(folder, "$fileNameWithoutExtension$ext")
            if (candidate.exists() && candidate.isFile) return candidate
        }

        // Fallback: compara o nome sem extensão de cada arquivo do diretório.
        return folder.listFiles()?.firstOrNull { file ->
            file.isFile && file.name.substringBeforeLast(".") == fileNameWithoutExtension
        }
    }

    /**
     * Retorna o nome do arquivo (com extensão).
     *
     * @param file Arquivo local.
     * @return Nome do arquivo com extensão.
     */
    fun getImageFileName(file: File): String = file.name

    /**
     * Extrai o identificador (sem extensão) de um path de imagem.
     *
     * @param path Caminho relativo como `facial_passengers/0768-016f...png`.
     * @return Identificador sem extensão (ex.: `0768-016f...`).
     */
    fun extractFileNameWithoutExtension(path: String): String =
        path.substringAfterLast("/").substringBeforeLast(".")
}
