/*
 * Renders a static, Chinese-language guide to checking a room for hidden cameras. The whole page,
 * CSS included, is one HTML string built in onCreate and loaded straight into a WebView, so
 * nothing is fetched from the network. The guide walks through a dark-room infrared sweep, lists
 * places to inspect by room, points to the app's lens-reflection, Wi-Fi, Bluetooth and
 * magnetic-field tools, and ends with warning and tip boxes.
 */
package com.dralario.camerascanner.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.dralario.camerascanner.R;


public class CheckGuideActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        setTitleBar("防偷拍检查指南");
        
        WebView webView = findViewById(R.id.web_view);
        // The page also declares utf-8 in its meta tag and in the load call below; keeping all
        // three the same keeps the Chinese text and emoji from being misread.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        
        // All styling is inline in the head. The .card, .warn and .tip classes give white, yellow
        // and green boxes, and .step with .step-num draws a numbered circle beside each
        // instruction. The viewport meta tag makes the page fit the phone's width instead of a
        // desktop-sized layout.
        String html = "<html><head><meta charset='utf-8'>" +
            "<meta name='viewport' content='width=device-width,initial-scale=1'>" +
            "<style>body{font-family:sans-serif;padding:16px;color:#333;background:#f8f9fa;line-height:1.8;}" +
            "h1{font-size:20px;color:#1a1a1a;text-align:center;margin-bottom:20px;}" +
            "h2{font-size:17px;color:#667eea;margin-top:24px;padding-left:8px;border-left:3px solid #667eea;}" +
            "h3{font-size:15px;color:#444;margin-top:16px;}" +
            ".card{background:#fff;border-radius:10px;padding:16px;margin:12px 0;box-shadow:0 1px 4px rgba(0,0,0,0.08);}" +
            ".warn{background:#fff3cd;border-left:4px solid #ffc107;padding:12px;border-radius:6px;margin:12px 0;}" +
            ".tip{background:#d4edda;border-left:4px solid #28a745;padding:12px;border-radius:6px;margin:12px 0;}" +
            "ul{padding-left:20px;} li{margin:6px 0;}" +
            ".step{display:flex;align-items:flex-start;margin:8px 0;}" +
            ".step-num{background:#667eea;color:#fff;border-radius:50%;width:24px;height:24px;text-align:center;" +
            "line-height:24px;font-size:13px;flex-shrink:0;margin-right:10px;margin-top:2px;}</style></head><body>" +
            "<h1>🔍 防偷拍检查指南</h1>" +
            "<div class='card'><h2>一、入住前快速检查</h2>" +
            "<div class='step'><div class='step-num'>1</div><div>进入房间后，先不要开灯，关闭所有灯光和窗帘，让房间完全黑暗。</div></div>" +
            "<div class='step'><div class='step-num'>2</div><div>打开本APP的探测功能，缓慢扫描房间各个角落，寻找红外线光点。</div></div>" +
            "<div class='step'><div class='step-num'>3</div><div>重点检查面向床、浴室、更衣区域的方向。</div></div></div>" +
            "<div class='card'><h2>二、重点检查位置</h2>" +
            "<h3>🛏️ 卧室区域</h3><ul>" +
            "<li>电视机、机顶盒（正面和侧面小孔）</li>" +
            "<li>空调出风口、遥控器</li>" +
            "<li>床头闹钟、台灯、充电器</li>" +
            "<li>烟雾报警器、喷淋头</li>" +
            "<li>插座面板（特别是USB插座）</li>" +
            "<li>衣架挂钩、装饰画、镜子</li>" +
            "<li>路由器、纸巾盒</li></ul>" +
            "<h3>🚿 浴室区域</h3><ul>" +
            "<li>花洒头、浴室镜子</li>" +
            "<li>排风扇、浴霸</li>" +
            "<li>洗漱用品架、挂钩</li>" +
            "<li>电吹风支架</li></ul>" +
            "<h3>🚪 其他区域</h3><ul>" +
            "<li>门口猫眼（可能被改装为摄像头）</li>" +
            "<li>窗帘杆、窗户边框</li>" +
            "<li>天花板角落、吊灯</li>" +
            "<li>沙发靠垫、书架摆件</li></ul></div>" +
            "<div class='card'><h2>三、检查方法详解</h2>" +
            "<h3>方法1：红外线检测（本APP探测功能）</h3>" +
            "<p>大多数摄像头在夜间会发出红外线补光，用手机摄像头可以看到肉眼不可见的红外光点。</p>" +
            "<h3>方法2：镜头反光检测（工具-镜头反光）</h3>" +
            "<p>打开手电筒，对准可疑位置照射，摄像头镜头会产生明显的反光亮点。</p>" +
            "<h3>方法3：WiFi扫描（工具-AP热点探测）</h3>" +
            "<p>扫描周围WiFi热点，部分摄像头会创建自己的WiFi热点用于远程查看。</p>" +
            "<h3>方法4：蓝牙扫描（工具-蓝牙探测）</h3>" +
            "<p>扫描周围蓝牙设备，部分摄像头通过蓝牙进行配置和传输。</p>" +
            "<h3>方法5：磁场检测（工具-磁场检测）</h3>" +
            "<p>摄像头内部有电子元件会产生微弱磁场，靠近时磁场值会异常升高。</p>" +
            "</div>" +
            "<div class='warn'>⚠️ <b>注意事项</b><br>" +
            "• 没有任何单一方法能100%检测所有摄像头，建议多种方法配合使用<br>" +
            "• 如果发现疑似摄像头设备，建议联系相关管理方或报警处理<br>" +
            "• 部分高端摄像头可能不发射红外线，需要结合物理检查</div>" +
            "<div class='tip'>💡 <b>实用建议</b><br>" +
            "• 入住酒店/民宿时养成检查习惯<br>" +
            "• 重点关注面向隐私区域的物品<br>" +
            "• 留意不明来源的USB充电器<br>" +
            "• 可以用胶带临时遮挡疑似摄像头的小孔</div>" +
            "</body></html>";
        
        // loadDataWithBaseURL takes the markup as-is, whereas loadData would need the '#'
        // characters in the CSS colours percent-encoded. A null base URL works because the page
        // references no relative resources, and the final null sets no history URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
