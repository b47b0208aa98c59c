/*
 * A quiz page. The constructor loads the questions of the current test type from the questions.txt
 * asset, builds the header, question box, four answer buttons, result line and answer card, then
 * shows the first question. showQuestion is the only place that moves current and refreshes the
 * widgets. An answer records a state for that question, marks the card, and then either moves on
 * or, once every question is answered, shows the score. The card's tap listener jumps to any
 * question by index. states is sized from questions, so loadQuestions must run before it in the
 * constructor.
 */
package com.elnelor.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.LocalDatabase;
import com.elnelor.common.StrCls;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.CGRect;
import com.elnelor.fsui.fsButton;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsLabel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TestDialog extends BaseDialog{  // 测试页面
	LocalDatabase database = GlobalCache.database;
	/**
	 * Each entry has six pieces: the question, options A to D, and the zero-based index of the
	 * correct option, so "2" means C.
	 */
	List<String[]> questions = new ArrayList<String[]>(); // 题目|答案A|答案B|答案C|答案D|正确答案序号
	int[] states; // 0:未答, 1:对, 2:错
	/**
	 * Index of the question on screen; only showQuestion changes it, and it stays 0 when there are
	 * no questions.
	 */
	int current;
	fsLabel indexLabel, resultLabel;
	fsEdit questionEdit;
	fsButton[] answerButtons = new fsButton[4];
	AnsCardView card;
	
	public TestDialog(Context aContext, Resources aResource,
			Handler frameScheduler, CGRect frameSize) {
		super(aContext, aResource, frameScheduler, frameSize);
		setBackgroundImage("word_back.png");
		loadQuestions(database.testType);
		// Sized after loading so there is one state per question; all start at 0, unanswered.
		states = new int[questions.size()];
		
		addButton("", 40, 40, 80, 80, "btn_backhome.png", "btn_backhome.png", backClickListener);
		// Padded to ten pieces by split, so testType 0 to 9 always indexes a name even when fewer
		// are configured.
		String[] names = StrCls.split(database.appConfig.testNames, "|", 10);
		addLabel(names[database.testType], centerRect(center.x, 40, 300, 60), Color.BLACK, defaultFontSize, 0);
		addButton("答题卡", 560, 40, 140, 60, "button_n.png", "button_p.png", showCardClickListener);
		addImage("split_line.png", center.x, 80, 600, 10);
		
		indexLabel = addLabel("", centerRect(center.x, 120, 600, 50), Color.BLACK, defaultFontSize, 0);
		questionEdit = new fsEdit(centerRect(center.x, 220, 600, 150), aContext, "", null);
		questionEdit.readOnly = true;
		addSubview(questionEdit);
		for(int i=0;i<4;i++){
			answerButtons[i] = addButton("", center.x, 340+i*80, 410, 60, "colorbutton_n.png", "colorbutton_p.png", answerClickListener);
			// The tag "0" to "3" reaches answerClickListener through the click's View and is
			// compared with the correct index.
			answerButtons[i].setTag(StrCls.intToStr(i));
		}
		resultLabel = addLabel("", centerRect(center.x, 650, 600, 50), Color.BLUE, defaultFontSize, 0);
		
		// The first count is the question count divided by ten and rounded up, at least 1: 23
		// questions give (23+9)/10 = 3, and none give 1.
		card = new AnsCardView(centerRect(center.x, 780, 600, 200), aContext, Math.max(1, (questions.size()+9)/10), 10);
		card.setVisibleCount(questions.size());
		card.onClick = cardClickListener;
		addSubview(card);
		// With no questions this returns at once and the widgets stay blank.
		showQuestion(0);
	}
	
	void loadQuestions(int type) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(resources.getAssets().open("questions.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line reads type|question|A|B|C|D|correct; only lines whose leading number
				// equals type are kept, and the rest of the line after the first bar becomes the
				// six-piece entry.
				String[] parts = StrCls.split(line, "|", 7);
				if (StrCls.toIntDef(parts[0], -1) == type) {
					questions.add(StrCls.split(line.substring(parts[0].length() + 1), "|", 6));
				}
			}
			reader.close();
		} catch (Exception e) {
			// A read error is only logged; questions loaded before it are kept and the page still
			// opens.
			e.printStackTrace();
		}
	}
	
	void showQuestion(int index) {
		if (index < 0 || index >= questions.size()) return;
		current = index;
		String[] q = questions.get(index);
		indexLabel.text = "第" + (index + 1) + "题 / 共" + questions.size() + "题";
		questionEdit.setText(q[0]);
		for(int i=0;i<4;i++){
			answerButtons[i].text = (char)('A' + i) + ". " + q[i+1];
		}
		// A question answered earlier shows its verdict again when revisited.
		resultLabel.text = states[index] == 0 ? "" : resultText(index);
		card.setSelectedIndex(index);
	}
	
	String resultText(int index) {
		int right = StrCls.toInt(questions.get(index)[5]);
		// right is zero-based, so "3" gives 'A'+3 = 'D'.
		return states[index] == 1 ? "回答正确" : "回答错误，正确答案：" + (char)('A' + right);
	}
	
	View.OnClickListener answerClickListener = new View.OnClickListener() { // 选择答案
		public void onClick(View v) { //
			// An answered question is locked: a second tap on any option does nothing.
			if (current >= questions.size() || states[current] != 0) return;
			int answer = StrCls.toInt(v.getTag().toString());
			states[current] = answer == StrCls.toInt(questions.get(current)[5]) ? 1 : 2;
			card.setCellState(current, states[current]);
			resultLabel.text = resultText(current);
			// Counts over all states, so the summary appears when the last unanswered question is
			// answered, in whatever order they were taken.
			int right = 0, answered = 0;
			for (int s : states) {
				if (s != 0) answered++;
				if (s == 1) right++;
			}
			if (answered == states.length) {
				// Integer score out of 100, rounded down: 7 right of 9 gives 700/9 = 77.
				showMessage("共" + states.length + "题，答对" + right + "题，得分" + right * 100 / states.length, null);
			} else if (current + 1 < questions.size()) {
				showQuestion(current + 1);
			}
		}
	};
	
	View.OnClickListener cardClickListener = new View.OnClickListener() { // 答题卡跳转
		public void onClick(View v) { //
			// The card passes the cell index as its tag; showQuestion ignores indexes outside the
			// list.
			showQuestion(StrCls.toInt(v.getTag().toString()));
		}
	};
	
	View.OnClickListener showCardClickListener = new View.OnClickListener() { // 显示答题卡
		public void onClick(View v) { //
			card.visible = true;
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() { // 返回
		public void onClick(View v) { //
			close();
		}
	};
	
}
