// Images of the bundled weather pages. A slideshow page shows the latest of a series of images
// taken at fixed steps and steps through them while toggle_slideshow() has it playing; a chart
// page shows its list of images one under the other. The addresses of all pages are here.

var KST = 9 * 60 * 60 * 1000;

function pad(n) {
    return (n < 10 ? '0' : '') + n;
}

// yyyyMMddHHmm (or yyyyMMdd when short) of a time, in KST when kst is true, otherwise in UTC.
function stamp(ms, kst, short) {
    var d = new Date(ms + (kst ? KST : 0));
    var s = d.getUTCFullYear() + pad(d.getUTCMonth() + 1) + pad(d.getUTCDate());
    return short ? s : s + pad(d.getUTCHours()) + pad(d.getUTCMinutes());
}

function label(ms, daily) {
    var d = new Date(ms + KST);
    var s = (d.getUTCMonth() + 1) + '월 ' + d.getUTCDate() + '일';
    return daily ? s : s + ' ' + pad(d.getUTCHours()) + ':' + pad(d.getUTCMinutes());
}

// Series of images: step and delay in minutes, count frames, url(time) gives each address.
var SERIES = {
    radar: { step: 10, delay: 10, count: 12, url: function (t) {
        return 'https://www.weather.go.kr/w/repositary/image/rdr/img/RDR_CMP_WRC_' + stamp(t, true) + '.png'; } },
    sat: { step: 10, delay: 20, count: 12, url: function (t) {
        return 'https://www.weather.go.kr/w/repositary/image/sat/gk2a/KO/gk2a_ami_le1b_ir105_ko020lc_' + stamp(t, false) + '.srv.png'; } },
    fog: { step: 10, delay: 20, count: 12, url: function (t) {
        return 'https://www.weather.go.kr/w/repositary/image/sat/gk2a/KO/gk2a_ami_le2_fog_ko020lc_' + stamp(t, false) + '.srv.png'; } },
    lgt: { step: 10, delay: 10, count: 12, url: function (t) {
        return 'https://www.weather.go.kr/w/repositary/image/lgt/img/lgt_' + stamp(t, true) + '.png'; } },
    ocean_temp: { step: 1440, delay: 1440, count: 7, daily: true, url: function (t) {
        return 'https://www.khoa.go.kr/oceangrid/image/sst/sst_' + stamp(t, true, true) + '.png'; } },
    ocean_stream: { step: 1440, delay: 1440, count: 7, daily: true, url: function (t) {
        return 'https://www.khoa.go.kr/oceangrid/image/current/current_' + stamp(t, true, true) + '.png'; } },
    ocean_salt: { step: 1440, delay: 1440, count: 7, daily: true, url: function (t) {
        return 'https://www.khoa.go.kr/oceangrid/image/salt/salt_' + stamp(t, true, true) + '.png'; } }
};

// Charts shown together: [caption, address].
var CHARTS = {
    wave_fct: [
        ['24시간 후 파고', 'https://www.data.jma.go.jp/gmd/waveinf/chart/awjp_e_h024.png'],
        ['48시간 후 파고', 'https://www.data.jma.go.jp/gmd/waveinf/chart/awjp_e_h048.png'],
        ['72시간 후 파고', 'https://www.data.jma.go.jp/gmd/waveinf/chart/awjp_e_h072.png']],
    rain_fct: [
        ['24시간 강수량 예상', 'https://www.data.jma.go.jp/yoho/data/wxchart/quick/FSAS24_COLOR_ASIA.png'],
        ['48시간 강수량 예상', 'https://www.data.jma.go.jp/yoho/data/wxchart/quick/FSAS48_COLOR_ASIA.png']],
    cloud_fct: [
        ['구름 예상 (24시간)', 'https://www.data.jma.go.jp/yoho/data/wxchart/quick/FXFE502_COLOR.png'],
        ['구름 예상 (48시간)', 'https://www.data.jma.go.jp/yoho/data/wxchart/quick/FXFE504_COLOR.png']],
    typ_usa: [
        ['JTWC 예상 진로', 'https://www.metoc.navy.mil/jtwc/products/abpwsair.jpg']],
    typ_jpn: [
        ['일본 기상청 예상 진로', 'https://www.jma.go.jp/bosai/typhoon/data/forecast_map.png']],
    typ_tw: [
        ['대만 중앙기상서 예상 진로', 'https://www.cwa.gov.tw/Data/typhoon/TY_NEWS/PTA_NEW.png']],
    warn: [
        ['기상특보 현황', 'https://www.weather.go.kr/w/repositary/image/wrn/img/KTKO50.png']]
};

var frames = [];
var current = 0;
var timer = null;

function showError(img) {
    img.onerror = null;
    img.style.display = 'none';
    var p = document.createElement('p');
    p.className = 'error';
    p.textContent = '이미지를 불러오지 못했습니다.';
    img.parentNode.insertBefore(p, img.nextSibling);
}

function show(index) {
    current = index;
    document.getElementById('image').src = frames[index].src;
    document.getElementById('label').textContent = frames[index].label + '  (' + (index + 1) + '/' + frames.length + ')';
}

// Builds the frames of the named series, oldest first, and shows the latest.
function slideshow(name) {
    var s = SERIES[name];
    var step = s.step * 60 * 1000;
    var last = Math.floor((Date.now() - s.delay * 60 * 1000) / step) * step;
    frames = [];
    for (var i = s.count - 1; i >= 0; i--) {
        var t = last - i * step;
        frames.push({ src: s.url(t), label: label(t, s.daily) });
    }
    document.getElementById('image').onerror = function () {
        document.getElementById('label').textContent = frames[current].label + ' - 이미지 없음';
    };
    show(frames.length - 1);
}

// Called by the app's play/pause button.
function toggle_slideshow() {
    if (timer) {
        clearInterval(timer);
        timer = null;
    } else {
        timer = setInterval(function () { show((current + 1) % frames.length); }, 700);
    }
}

// Shows the named list of charts one under the other.
function charts(name) {
    var box = document.getElementById('charts');
    var list = CHARTS[name];
    for (var i = 0; i < list.length; i++) {
        var div = document.createElement('div');
        div.className = 'frame';
        var img = document.createElement('img');
        img.alt = list[i][0];
        img.onerror = function () { showError(this); };
        img.src = list[i][1];
        var p = document.createElement('p');
        p.className = 'label';
        p.textContent = list[i][0];
        div.appendChild(img);
        div.appendChild(p);
        box.appendChild(div);
    }
}
