{
	"laya": {
		"versionUrl": "http://127.0.0.1:8787/plugin/version",
		"initjar": "laya.jar",
		"reflectClass": "com.minovan.plugin.LayaPlugin",
		"loadingInfo": "正在加载laya引擎，请稍后...",
		"fileList": "laya.jar"
	}
}
