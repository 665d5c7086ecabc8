package com.renbenix.wdmj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.wdmj.entity.QuestionBean;
import com.renbenix.wdmj.entity.QuestionIndexBean;
import com.renbenix.wdmj.entity.TCMAnswerBean;
import com.renbenix.wdmj.entity.TCMAnswerIndexBean;
import com.renbenix.wdmj.entity.TCMResultBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;

/**
 * TCM constitution assessment: the questionnaire one question at a time, each answered on the
 * five-step scale (answer codes "1" to "5"), then the constitution results of the server.
 */
public class HealthAssessFragment extends BaseFragment {
    private static final String[] ANSWERS = {"没有", "很少", "有时", "经常", "总是"};
    private TextView tv_question, tv_result;
    private ListView lv_answer;
    private QuestionBean question;
    private final TCMAnswerBean answer = new TCMAnswerBean();
    private int index;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_assess, container, false);
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        };
        V.f(view, R.id.iv_back).setOnClickListener(back);
        V.f(view, R.id.tv_back).setOnClickListener(back);
        tv_question = V.f(view, R.id.tv_question);
        tv_result = V.f(view, R.id.tv_result);
        lv_answer = V.f(view, R.id.lv_answer);
        lv_answer.setAdapter(new ArrayAdapter<>(getOwner(), android.R.layout.simple_list_item_1, ANSWERS));
        lv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                answer(position);
            }
        });
        lv_answer.setVisibility(View.GONE);
        InterfaceMethodManager.getTCMQuestion(new NetCallBack() {
            @Override
            public void processMessage(int status, String data) {
                if (isFinished()) {
                    return;
                }
                try {
                    question = JsonUtils.jsonToBean(data, QuestionBean.class);
                    answer.setCode(question.getCode());
                    showQuestion();
                } catch (Exception e) {
                    onError(status);
                }
            }

            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().toast("获取问卷失败");
            }
        });
        return view;
    }

    private void showQuestion() {
        QuestionIndexBean q = question.getQuestionList().get(index);
        tv_question.setText((index + 1) + "/" + question.getQuestionList().size() + "  " + q.getTitle());
        lv_answer.setVisibility(View.VISIBLE);
    }

    private void answer(int position) {
        TCMAnswerIndexBean a = new TCMAnswerIndexBean();
        a.setQuestionCode(question.getQuestionList().get(index).getCode());
        a.setAnswerCode(String.valueOf(position + 1));
        answer.getAnswerList().add(a);
        if (++index < question.getQuestionList().size()) {
            showQuestion();
            return;
        }
        lv_answer.setVisibility(View.GONE);
        tv_question.setText(question.getTitle());
        InterfaceMethodManager.submitTCMAnswer(answer, new NetCallBack() {
            @Override
            public void processMessage(int status, String data) {
                if (isFinished()) {
                    return;
                }
                try {
                    TCMResultBean result = JsonUtils.jsonToBean(data, TCMResultBean.class);
                    StringBuilder sb = new StringBuilder(result.getReportDate());
                    for (TCMResultBean.ResultListBean r : result.getResultList()) {
                        sb.append('\n').append(r.getConstitutionName()).append(": ").append(r.getResult());
                    }
                    tv_result.setText(sb);
                } catch (Exception e) {
                    onError(status);
                }
            }

            @Override
            public void onError(int code) {
                HostInterfaceManager.getHostApplicationItf().toast("提交失败");
            }
        });
    }

    @Override
    public String getRealName() {
        return "HealthAssess";
    }
}
