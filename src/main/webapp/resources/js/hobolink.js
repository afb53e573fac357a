/* The JavaScript functions that the HTML built by the beans calls. */

/**
 * The alarm band a graph shades: the condition's modifier ("outside range", "below" or "above")
 * and its low and high limits, in the graph's units.
 */
function AlarmCondition() {
	this.alarmConditionModifier = null;
	this.lowLimit = null;
	this.highLimit = null;
}
AlarmCondition.prototype.setAlarmConditionModifier = function(alarmConditionModifier) {
	this.alarmConditionModifier = alarmConditionModifier;
};
AlarmCondition.prototype.setLowLimit = function(lowLimit) {
	this.lowLimit = lowLimit;
};
AlarmCondition.prototype.setHighLimit = function(highLimit) {
	this.highLimit = highLimit;
};

/**
 * Draws one graph of a sensor with dygraphs and hides its "Loading..." note.
 * csvData: a header line ("Date,<series>...") then one "yyyy-MM-dd HH:mm:ss,<values>" line per time.
 * graphTotals 1: the second series (totalsSeriesName) holds the totals, drawn as filled steps.
 * stats 1: every series is a "value,error" pair: the reading, then the min (dashed), max (dotted)
 * and avg (dot-dash) series; stddev 1: the reading's error is its standard deviation, drawn as a
 * band and shown beside the legend. The alarm condition's limits shade the alarm band; rollupText,
 * when not empty, is the graph's title; values show with precision decimals.
 */
function chartInit(deviceSensorId, graphDivId, csvData, legendDivId, alarmCondition, hexColor, graphTotals,
		totalsSeriesName, stats, stddev, rollupText, precision) {
	var period = graphDivId.replace(/Graph\d+$/, '');
	var labels = csvData.substring(0, csvData.indexOf('\n')).split(',');
	var formatValue = function(value) {
		return Number(value).toFixed(precision);
	};
	var options = {
		labelsDiv: legendDivId,
		labelsSeparateLines: true,
		legend: 'always',
		connectSeparatedPoints: true,
		colors: [],
		series: {},
		axes: {y: {valueFormatter: formatValue, axisLabelFormatter: formatValue}}
	};
	for (var i = 1; i < labels.length; i++) {
		options.colors.push(hexColor);
	}
	if (graphTotals == 1) {
		options.series[totalsSeriesName] = {stepPlot: true, fillGraph: true, strokeWidth: 1};
	}
	if (stats == 1) {
		var patterns = {'dashed-line': Dygraph.DASHED_LINE, 'dotted-line': Dygraph.DOTTED_LINE,
			'dot-dash-line': Dygraph.DOT_DASH_LINE};
		options.errorBars = true;
		options.sigma = 1;
		for (var j = 2; j < labels.length; j++) {
			var style = labels[j].match(/class="([^"]+)"/);
			if (style && patterns[style[1]]) {
				options.series[labels[j]] = {strokePattern: patterns[style[1]]};
			}
		}
		if (stddev == 1) {
			options.highlightCallback = function(event, x, points, row, seriesName) {
				var spread = this.getValue(row, 1);
				var text = spread && spread.length > 1 ? ' ' + formatValue(spread[1]) : '';
				var fields = document.getElementsByClassName('stddev-value-' + deviceSensorId);
				for (var k = 0; k < fields.length; k++) {
					fields[k].innerHTML = text;
				}
			};
		}
	}
	if (alarmCondition && alarmCondition.alarmConditionModifier) {
		var modifier = alarmCondition.alarmConditionModifier.toLowerCase();
		options.underlayCallback = function(canvas, area, graph) {
			canvas.fillStyle = 'rgba(255, 0, 0, 0.15)';
			if ((modifier == 'outside range' || modifier == 'below') && alarmCondition.lowLimit != null) {
				var low = Math.max(area.y, Math.min(area.y + area.h, graph.toDomYCoord(alarmCondition.lowLimit)));
				canvas.fillRect(area.x, low, area.w, area.y + area.h - low);
			}
			if ((modifier == 'outside range' || modifier == 'above') && alarmCondition.highLimit != null) {
				var high = Math.max(area.y, Math.min(area.y + area.h, graph.toDomYCoord(alarmCondition.highLimit)));
				canvas.fillRect(area.x, area.y, area.w, high - area.y);
			}
		};
	}
	if (rollupText) {
		options.title = rollupText;
	}
	new Dygraph(document.getElementById(graphDivId), csvData, options);
	var compiling = document.getElementById('graph-compiling-' + period + '-' + deviceSensorId);
	if (compiling) {
		compiling.style.display = 'none';
	}
}

/*
 * The module links of the latest conditions (SensorConfigurationBean's HTML) call
 * config<moduleId>SmartModule(), config<moduleId>AnalogModule() and config<moduleId>RelayModule().
 * configModuleLinks(moduleId) defines the three for one module; each opens the module's
 * configuration panel through the remote commands configModule and configRelayModule of the
 * configuration panels.
 */
function configModuleLinks(moduleId) {
	window['config' + moduleId + 'SmartModule'] = function() {
		configModule([{name: 'moduleId', value: moduleId}]);
	};
	window['config' + moduleId + 'AnalogModule'] = window['config' + moduleId + 'SmartModule'];
	window['config' + moduleId + 'RelayModule'] = function() {
		configRelayModule([{name: 'moduleId', value: moduleId}]);
	};
}

/*
 * Progress bars of the device information and latest conditions (the beans' HTML holds an empty
 * span <id>Span, then runs display(id, 0, band, imageUrl) and speedyFillProgress(id, percent)).
 */

/** Puts a progress bar into span <id>Span: the image imageUrl at start percent width, in colour band band (1 to 4). */
function display(id, start, band, imageUrl) {
	var span = document.getElementById(id + 'Span');
	if (span) {
		span.innerHTML = '<img id="' + id + 'Bar" class="progress-band-' + band + '" src="' + imageUrl
				+ '" height="12" style="width: ' + start + 'px" alt=""/> <span id="' + id + 'Text">' + start + '%</span>';
	}
}

/** Fills the progress bar of display(id, ...) to percent (of 100 px) and shows the percentage. */
function speedyFillProgress(id, percent) {
	var bar = document.getElementById(id + 'Bar');
	var text = document.getElementById(id + 'Text');
	if (bar) {
		bar.style.width = percent + 'px';
	}
	if (text) {
		text.innerHTML = percent + '%';
	}
}

/**
 * Lets the rows of a latest conditions table be dragged into a new order (jQuery UI sortable).
 * After a drop it calls the remote command of that name with newOrder: the rows' former indexes
 * (data-index) in their new order, comma-separated.
 */
function sortableRows(tbodyId, command) {
	var tbody = $(document.getElementById(tbodyId));
	tbody.sortable({items: '> tr', axis: 'y'}).on('sortupdate', function() {
		var order = tbody.children('tr').map(function() {
			return $(this).attr('data-index');
		}).get().join(',');
		window[command]([{name: 'newOrder', value: order}]);
	});
}

/* Shows the configuration dialog after a latest-conditions click, on the page that has one. */
function openConfigDialog() {
	if (window.configDialog) {
		configDialog.show();
	}
}
