// The explorer of a cartridge's HTML documentation: a node's row has an id such as "ex1.2", the rows
// below it "ex1.2.1", "ex1.2.2" and so on, and its icon the id "img" + the row's id.
// ShowHide expands a collapsed node (its children are shown) or collapses an expanded one (all the
// rows below it are hidden). It returns false, so that the link's own address is not followed.
function ShowHide(id) {
    var img = document.getElementById('img' + id);
    var expand = img != null && img.src.indexOf('expandnode') >= 0;
    var rows = document.getElementsByTagName('tr');
    for (var i = 0; i < rows.length; i++) {
        var rowId = rows[i].id;
        if (rowId && rowId.indexOf(id + '.') == 0) {
            var child = rowId.substring(id.length + 1).indexOf('.') < 0;
            if (expand) {
                if (child) {
                    rows[i].style.display = '';
                }
            } else {
                rows[i].style.display = 'none';
                var rowImg = document.getElementById('img' + rowId);
                if (rowImg != null) {
                    rowImg.src = rowImg.src.replace('collapsenode', 'expandnode');
                }
            }
        }
    }
    if (img != null) {
        img.src = expand ? img.src.replace('expandnode', 'collapsenode') : img.src.replace('collapsenode', 'expandnode');
    }
    return false;
}
