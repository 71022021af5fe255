/*
 * Resolves the area-data and test directories under FileUtil.getRootPath, creating each directory
 * before it is returned.
 */
package com.quanedex.framework.util.cache_path

import android.content.Context

import com.quanedex.framework.util.FileUtil

import java.io.File

object PathManager {

    var AreaFileName = "area.txt"
    var TempAreaFileName = "temp_area.txt"

    /**
     * 返回省市区地址json存储目录
     */
    fun getAreaCacheDir(context: Context): File {
        val dirPath = FileUtil.getRootPath(context) + "/xiaozhuo/area/"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 返回省市区文件
     */
    fun getAreaRealFile(context: Context): File {
        val areaFolder = getAreaCacheDir(context)
        // File drops the trailing slash of the directory path, so this yields
        // ".../xiaozhuo/area/area.txt"; only the folder is created, not the file.
        return File("$areaFolder/$AreaFileName")
    }

    /**
     * 本地测试相关目录 , 方便查看
     */
    fun getTestDir(context: Context): File {
        val dirPath = FileUtil.getRootPath(context) + "/Test/"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

}
