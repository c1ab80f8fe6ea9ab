{"errno":0,"data":{"huodong":{"hdId":"hd-2026-12","hdName":"年末红包派对","bgImg":"http://www.cms.example/pop/bg.png","endTime":4102444800,"hdDescUrl":"http://www.cms.example/page/rule.html"}}}
