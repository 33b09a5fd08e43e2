// Shared by the favorites pages (index.html, detail.html).
function esc(s) {
    return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

// The saved file holds the detail reply as downloaded: the question itself or {"data": question}.
function question(raw) {
    try {
        var q = JSON.parse(raw);
        return q && q.data && typeof q.data === 'object' ? q.data : q;
    } catch (e) {
        return null;
    }
}
