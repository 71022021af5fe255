/*
 * Holds one grid entry, a photo or a video, with its image and video paths, original dimensions
 * kept as strings defaulting to "0", and upload-progress fields that the grid adapter reads to
 * draw a percent ring.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

data class ImageBean(
    var image_id: String? = null,
    var image_url: String? = null,
    var type: Int? = null,//类型,1图片，2视频
    var video_first_frame: String? = null,//视频第一帧预览图
    var video_gif_preview_path: String? = null,//视频gif预览
    var video_id: String? = null,//视频标识
    var video_mp4_path: String? = null,//视频原始mp4
    var video_mp4_preview_path: String? = null,//mp4预览图
    var video_original_height: String = "0",//视频原始高度
    var video_original_path: String? = null,//视频原始地址
    var video_original_width: String = "0",//视频原始宽度
    var video_path: String?= null,//视频地址
    var percent: Int = 0, //视频上传进度
    var isShowPercent: Boolean = false,// 标识是否展示进度
    var isSending: Boolean = false
)
