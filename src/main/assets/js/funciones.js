document.addEventListener("DOMContentLoaded", function () {
    var videos = document.getElementsByTagName("video");
    for (var i = 0; i < videos.length; i++) {
        videos[i].controls = true;
    }
});
