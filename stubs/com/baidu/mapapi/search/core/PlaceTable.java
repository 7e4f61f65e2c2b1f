// Stand-in data written for this app, not part of the Baidu SDK: a few real places (rough
// coordinates) that the stand-in GeoCoder and PoiSearch answer from.
package com.baidu.mapapi.search.core;

public final class PlaceTable {
    public record Place(String name, String address, String province, String city,
            String district, String street, String streetNumber, double lat, double lng,
            boolean inChina) {
    }

    public static final Place[] PLACES = {
        new Place("天安门", "北京市东城区东长安街", "北京市", "北京市", "东城区", "东长安街", "", 39.9087, 116.3975, true),
        new Place("故宫博物院", "北京市东城区景山前街4号", "北京市", "北京市", "东城区", "景山前街", "4号", 39.9163, 116.3972, true),
        new Place("北京站", "北京市东城区毛家湾胡同甲13号", "北京市", "北京市", "东城区", "毛家湾胡同", "甲13号", 39.9029, 116.4271, true),
        new Place("北京南站", "北京市丰台区车站路12号", "北京市", "北京市", "丰台区", "车站路", "12号", 39.8652, 116.3786, true),
        new Place("上海站", "上海市静安区秣陵路303号", "上海市", "上海市", "静安区", "秣陵路", "303号", 31.2497, 121.4559, true),
        new Place("东方明珠", "上海市浦东新区世纪大道1号", "上海市", "上海市", "浦东新区", "世纪大道", "1号", 31.2397, 121.4998, true),
        new Place("外滩", "上海市黄浦区中山东一路", "上海市", "上海市", "黄浦区", "中山东一路", "", 31.2400, 121.4903, true),
        new Place("广州塔", "广东省广州市海珠区阅江西路222号", "广东省", "广州市", "海珠区", "阅江西路", "222号", 23.1065, 113.3245, true),
        new Place("广州站", "广东省广州市越秀区环市西路159号", "广东省", "广州市", "越秀区", "环市西路", "159号", 23.1491, 113.2573, true),
        new Place("东京站", "日本东京都千代田区丸之内1丁目", "日本", "东京", "千代田区", "丸之内", "1丁目", 35.6812, 139.7671, false),
        new Place("东京塔", "日本东京都港区芝公园4丁目2-8", "日本", "东京", "港区", "芝公园", "4丁目2-8", 35.6586, 139.7454, false),
        new Place("埃菲尔铁塔", "法国巴黎第七区战神广场", "法国", "巴黎", "第七区", "战神广场", "", 48.8584, 2.2945, false),
        new Place("卢浮宫", "法国巴黎第一区里沃利街", "法国", "巴黎", "第一区", "里沃利街", "", 48.8606, 2.3376, false),
    };

    private PlaceTable() {
    }
}
