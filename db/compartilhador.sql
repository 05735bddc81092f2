/* Registration table that CompartilhadorTela.ChecaRegistro and geraRegistro read and write. */
create generator gencom_codigo;

create table compartilhador (
    com_codigo    integer not null primary key,
    com_mac       varchar(255),
    com_hd        varchar(255),
    com_estado    char(1),
    com_descricao varchar(60)
);
